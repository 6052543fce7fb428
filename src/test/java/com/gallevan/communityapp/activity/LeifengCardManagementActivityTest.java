/*
 * Covers the property-card screens reached from the wallet. The flows are listing bound cards,
 * looking up a number, binding it, moving its money into the account and reporting a card lost.
 * Each flow goes from the card list to a lookup screen and then to the bind, recharge or lost
 * screen, using WalletTestBase helpers. After each step the test checks the stub server's cards
 * row and the user's balance. Failure cases stop the server or use unknown or already bound
 * numbers, and they check that the screen stays open.
 */
package com.gallevan.communityapp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.gallevan.communityapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J48 property cards: the list, binding a new card, moving its money into the account, reporting one lost. */
public class LeifengCardManagementActivityTest extends WalletTestBase {

    /**
     * The positive tests rely on both facts in the note: binding or recharging this card adds its
     * 100.00 to a balance that becomes 600.00, and leaves the card at 0.
     */
    private static final String NEW_CARD = "8800100000000002"; // 100.00 on it, bound to nobody

    private static LeifengCardManagementActivity cards(String phone) {
        WalletActivity wallet = wallet(phone);
        click(wallet, R.id.ll_leifeng_card);
        return next(wallet, LeifengCardManagementActivity.class);
    }

    /**
     * Counts adapter entries, so it reflects the data the list was given rather than what is laid
     * out.
     */
    private static int listed(LeifengCardManagementActivity cards) {
        return ((ListView) cards.findViewById(R.id.lv_card)).getAdapter().getCount();
    }

    /**
     * The lookup screen opens only for a card number the server knows; the refusal test shows that
     * an unknown number starts nothing.
     */
    private static LeifengBindNewCardActivity lookUp(LeifengCardManagementActivity cards, String number) {
        type(cards, R.id.et_card_number, number);
        click(cards, R.id.tv_bind_new_card);
        return next(cards, LeifengBindNewCardActivity.class);
    }

    private static String cardMoney(String id) {
        return StubServer.store().byId("cards", id).str("money");
    }

    @Test
    public void bindsANewCardWhoseMoneyGoesIntoTheAccount() {
        LeifengCardManagementActivity cards = cards("13800000001");
        assertEquals(1, listed(cards));
        LeifengBindNewCardActivity bind = lookUp(cards, NEW_CARD);
        assertEquals(NEW_CARD, text(bind, R.id.tv_newCardCode));
        assertEquals("100.00", text(bind, R.id.tv_newCardMoney));

        click(bind, R.id.tv_bindPayCard);
        // Binding is confirmed in a dialog; only the tap on its confirm button sends the request.
        tapDialog(R.id.tv_confirm);

        assertEquals("绑定成功", toast());
        assertTrue(bind.isFinishing());
        assertEquals(2, listed(cards)); // the card.bind broadcast reloads the list
        // Binding also moves the card's 100.00 into the account (500.00 to 600.00) and sets the
        // card's money to 0.
        assertEquals("600.00", serverUser("1", "balance"));
        assertEquals("0", cardMoney("2"));
    }

    @Test
    public void movesANewCardsBalanceIntoTheAccount() {
        LeifengCardManagementActivity cards = cards("13800000001");
        LeifengBindNewCardActivity bind = lookUp(cards, NEW_CARD);
        click(bind, R.id.tv_recharge);
        LeifengNewCardRechargeActivity recharge = next(bind, LeifengNewCardRechargeActivity.class);

        // The recharge screen finishes itself after the transfer. Robolectric does not deliver
        // activity results on its own, so the result is handed back to bind by hand, using the
        // intent bind started.
        assertTrue(recharge.isFinishing());
        shadowOf(bind).receiveResult(shadowOf(bind).getNextStartedActivityForResult().intent,
                shadowOf(recharge).getResultCode(), shadowOf(recharge).getResultIntent());
        assertEquals("0", text(bind, R.id.tv_newCardMoney));
        assertEquals("600.00", serverUser("1", "balance"));
        assertEquals("0", cardMoney("2"));

        // With the card now at 0, another recharge tap is refused with a toast.
        click(bind, R.id.tv_recharge);
        assertEquals("余额为0", toast());
    }

    @Test
    public void aRecreatedRechargeScreenDoesNotMoveTheMoneyAgain() {
        LeifengBindNewCardActivity bind = lookUp(cards("13800000001"), NEW_CARD);
        click(bind, R.id.tv_recharge);
        Intent intent = shadowOf(bind).getNextStartedActivity();
        Robolectric.buildActivity(LeifengNewCardRechargeActivity.class, intent).setup().recreate(); // e.g. turned
        settle();
        assertNull(toast()); // no second request, answered 卡内余额为0 with 充值失败
        // A balance of 600.00 shows that exactly one transfer of 100.00 took place across both
        // instances.
        assertEquals("600.00", serverUser("1", "balance"));
    }

    @Test
    public void aRechargeThatDoesNotReachTheServerSaysSo() {
        LeifengBindNewCardActivity bind = lookUp(cards("13800000001"), NEW_CARD);
        // The server is stopped after the lookup, so the recharge screen still opens but its
        // request fails.
        StubServer.stop();
        click(bind, R.id.tv_recharge);
        next(bind, LeifengNewCardRechargeActivity.class);
        assertEquals("网络连接失败", toast());
    }

    @Test
    public void reportsACardLostAndItLeavesTheList() {
        LeifengCardManagementActivity cards = cards("13800000001");
        ListView lv_card = (ListView) cards.findViewById(R.id.lv_card);
        // Tapping the only bound card at position 0 opens the lost/unbind screen for that card.
        lv_card.performItemClick(null, 0, 0);
        LeifengCardLoseUnbundActivity lose = next(cards, LeifengCardLoseUnbundActivity.class);
        assertEquals("8800100000000001", text(lose, R.id.tv_bankCard));

        click(lose, R.id.tv_loseAccount);
        tapDialog(R.id.tv_confirm);
        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(success.isShowing());
        assertFalse(lose.isFinishing()); // the success dialog stays until it is closed
        tapDialog(R.id.tv_confirm);
        assertTrue(lose.isFinishing());

        // The return to the list is delivered by hand with result code 0 and no data. After it,
        // the card reported lost is no longer listed, and tv_no_card shows.
        shadowOf(cards).receiveResult(shadowOf(cards).getNextStartedActivityForResult().intent, 0, null);
        settle();
        assertEquals(0, listed(cards));
        assertEquals(View.VISIBLE, cards.findViewById(R.id.tv_no_card).getVisibility());
        // The server records the report by setting the card's state to 2.
        assertEquals("2", StubServer.store().byId("cards", "1").str("state"));
    }

    @Test
    public void aLostReportThatDoesNotReachTheServerSaysSo() {
        LeifengCardManagementActivity cards = cards("13800000001");
        ((ListView) cards.findViewById(R.id.lv_card)).performItemClick(null, 0, 0);
        LeifengCardLoseUnbundActivity lose = next(cards, LeifengCardLoseUnbundActivity.class);
        StubServer.stop();
        click(lose, R.id.tv_loseAccount);
        tapDialog(R.id.tv_confirm);
        assertEquals("网络连接失败", toast());
        assertFalse(lose.isFinishing());
    }

    @Test
    public void unknownAndBoundCardsAreRefused() {
        LeifengCardManagementActivity cards = cards("13800000001");
        // Clears earlier start records so the later assertNull sees only what the two refused taps
        // started.
        shadowOf(cards).clearNextStartedActivities();
        click(cards, R.id.tv_bind_new_card);
        assertEquals("请输入卡号", toast());
        type(cards, R.id.et_card_number, "8800199999999999");
        click(cards, R.id.tv_bind_new_card);
        assertEquals("卡号不存在", toast());
        assertNull(shadowOf(cards).getNextStartedActivity());

        LeifengBindNewCardActivity bind = lookUp(cards, "8800100000000005"); // 李四's card
        click(bind, R.id.tv_bindPayCard);
        tapDialog(R.id.tv_confirm);
        // The card is refused only at the confirm step: the bind screen stays open and the server
        // row keeps userid 2.
        assertEquals("此卡已经绑定", toast());
        assertFalse(bind.isFinishing());
        assertEquals("2", StubServer.store().byId("cards", "5").str("userid"));
    }
}
