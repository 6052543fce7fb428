/*
 * Shows the detail page for one medicine item. The goods id from the launching intent is posted
 * with the user id to a detail endpoint, and a successful reply fills in the name, the price, the
 * description, a looping picture carousel and the add-to-cart button. A separate count request
 * runs at creation, and again whenever one of two cart broadcasts arrives, and writes the returned
 * count into a badge on the cart icon. Tapping the add button posts to a cart endpoint. On success
 * it broadcasts the count action itself, shows a dialog, and one second later closes the dialog
 * and refreshes the badge. onDestroy undoes the receiver registration, the dialog and the carousel
 * started here.
 */
package com.gallevan.communityapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.model.HealthCareGoodsDetail;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;
import com.gallevan.communityapp.util.ScreenUtils;
import com.gallevan.communityapp.view.AddCartSuccessDialog;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * <p>
 * Describe 药品 商品详情页
 */
public class HealthCareGoodsActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Set in onCreate before initView runs, because initView needs it for the screen width and for
	 * creating the badge.
	 */
	private Context context;
	private ImageView iv_top_back, iv_shopping_car;
	private TextView tv_top_center, tv_add_to_cart, tv_goods_name,
			tv_goods_price, tv_goods_content;
	/**
	 * Attached to iv_shopping_car in initView; it is only shown once a count request returns error
	 * code 0.
	 */
	private BadgeView badgeView;// 角标
	/**
	 * Read from the intent extra "goods_id"; the detail request sends it under the key goods_id
	 * and the cart request under good_id.
	 */
	private String goods_id;
	/**
	 * Stays null until a detail request succeeds; it is only read inside that success callback.
	 */
	private HealthCareGoodsDetail healthCareGoodsDetail;
	/**
	 * Holds the non-empty pic_a to pic_d names in that order, so it has zero to four entries; the
	 * adapter reads it for its page count and each page, so it is filled before the adapter is
	 * attached.
	 */
	private List<String> pictureList;
	private RollPagerView roll_pager_view;
	/**
	 * Only created after a successful add; onDestroy closes it if one exists.
	 */
	private AddCartSuccessDialog addCartSuccessDialog;

	/**
	 * Both actions trigger the same count refresh; addToCart sends the first action itself, so a
	 * successful add here also refreshes this page's badge.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.gallevan.communityapp.action.health.care.cart.number")) {
				getShoppingCarGoodsNumber();

			} else if (action
					.equals("com.gallevan.communityapp.action.supermarket_pay_success")) {
				getShoppingCarGoodsNumber();

			}
		}

	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_care_goods);

		this.context = HealthCareGoodsActivity.this;

		// The order matters: initView must run first because the listeners, the detail callback
		// and the count reply all use the views and the badge it creates.
		initView();
		initListener();
		initData();
		getShoppingCarGoodsNumber();

		// Registered last and unregistered in onDestroy, so each instance pairs one register with
		// one unregister.
		registerUpdateReceiver();
	}

	private void registerUpdateReceiver() {
		// 广播监听商品数量变化
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.gallevan.communityapp.action.health.care.cart.number");
		intentFilter
				.addAction("com.gallevan.communityapp.action.supermarket_pay_success");
		registerReceiver(receiver, intentFilter);
	}

	private void initView() {
		iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
		tv_top_center = (TextView) findViewById(R.id.tv_top_center);
		tv_top_center.setText("药品详情");

		iv_shopping_car = (ImageView) findViewById(R.id.iv_shopping_car);
		iv_shopping_car.setVisibility(View.VISIBLE);

		tv_add_to_cart = (TextView) findViewById(R.id.tv_add_to_cart);

		tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);// 商品名称
		tv_goods_price = (TextView) findViewById(R.id.tv_goods_price);// 商品价格
		tv_goods_content = (TextView) findViewById(R.id.tv_goods_content);// 商品描述

		roll_pager_view = (RollPagerView) findViewById(R.id.roll_pager_view);
		// 轮播图宽高都设为屏幕宽度
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) roll_pager_view
				.getLayoutParams();
		layoutParams.width = ScreenUtils.getScreenWidth(context);
		layoutParams.height = ScreenUtils.getScreenWidth(context);
		roll_pager_view.setLayoutParams(layoutParams);

		// 购物车角标初始化
		badgeView = new BadgeView(context, iv_shopping_car);
		badgeView.setGravity(Gravity.RIGHT | Gravity.TOP);
		badgeView.setBadgeBackgroundColor(Color.WHITE);
		badgeView.setTextColor(getResources().getColor(R.color.main_top_color));

	}

	private void initListener() {
		iv_top_back.setOnClickListener(this);
		iv_shopping_car.setOnClickListener(this);
		tv_add_to_cart.setOnClickListener(this);
	}

	/**
	 * Posts only the user id; when the reply's error code is 0, the data string becomes the badge
	 * text as it is, and any other code or failure leaves the badge unchanged.
	 */
	private void getShoppingCarGoodsNumber() {
		RequestParams requestParams = new RequestParams(
				"http://203.0.113.10/chang_zhi/api/index.php/Medicine/Cart/cartCount");
		requestParams.addBodyParameter("userid", user.getUserid());
		x.http().post(requestParams, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				Dlog.e("购物车商品数量:" + result);
				int errCode = JsonUtils.getErrCode(result);
				String data = JsonUtils.getData(result);
				if (errCode == 0) {
					badgeView.setText(data);
					badgeView.setTextSize(10);
					badgeView.show();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});

	}

	private void initData() {
		// If the extra is absent, goods_id is null and is still posted as such.
		goods_id = getIntent().getStringExtra("goods_id");
		Dlog.e(goods_id);
		// When offline, only a toast is shown; the loading bar never appears and the page stays
		// unfilled.
		if (NetUtils.isConnected(context)) {
			showLoadingBar();
			RequestParams requestParams = new RequestParams(
					"http://203.0.113.10/chang_zhi/api/index.php/Medicine/List/goodsContent");
			requestParams.addBodyParameter("userid", user.getUserid());
			requestParams.addBodyParameter("goods_id", goods_id);
			x.http().post(requestParams, new Callback.CommonCallback<String>() {

				@Override
				public void onSuccess(String result) {
					Dlog.e(result);

					int errCode = JsonUtils.getErrCode(result);
					String data = JsonUtils.getData(result);
					if (errCode == 0) {
						healthCareGoodsDetail = JSON.parseObject(data,
								HealthCareGoodsDetail.class);
						String pic_a = healthCareGoodsDetail.getPic_a();
						String pic_b = healthCareGoodsDetail.getPic_b();
						String pic_c = healthCareGoodsDetail.getPic_c();
						String pic_d = healthCareGoodsDetail.getPic_d();

						pictureList = new ArrayList<String>();
						if (!TextUtils.isEmpty(pic_a)) {
							pictureList.add(pic_a);
						}
						if (!TextUtils.isEmpty(pic_b)) {
							pictureList.add(pic_b);
						}
						if (!TextUtils.isEmpty(pic_c)) {
							pictureList.add(pic_c);
						}
						if (!TextUtils.isEmpty(pic_d)) {
							pictureList.add(pic_d);
						}
						// Each picture stays 5000 ms and each page change animates for 500 ms.
						roll_pager_view.setPlayDelay(5000);
						roll_pager_view.setAnimationDurtion(500);
						roll_pager_view
								.setAdapter(new RollLoopPagerAdapter(
										roll_pager_view));

						tv_goods_name.setText(healthCareGoodsDetail.getName());
						tv_goods_price.setText("¥ "
								+ healthCareGoodsDetail.getPrice());
						tv_goods_content.setText(healthCareGoodsDetail
								.getExplain());
						/**
						 * 当goods_state！=1的时候表示商品下架
						 */
						if ("1".equals(healthCareGoodsDetail.getState())) {
							tv_add_to_cart.setText("加入购物车");
							tv_add_to_cart.setClickable(true);
							tv_add_to_cart
									.setBackgroundColor(ContextCompat.getColor(
											HealthCareGoodsActivity.this,
											R.color.blue_health_care_goods));

						} else {
							tv_add_to_cart.setText("已下架");
							tv_add_to_cart.setClickable(false);
							tv_add_to_cart
									.setBackgroundColor(ContextCompat.getColor(
											HealthCareGoodsActivity.this,
											R.color.black_light));

						}

					}

				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
				}

				@Override
				public void onCancelled(CancelledException cex) {
				}

				@Override
				public void onFinished() {
					// Runs after success, error or cancel alike, so the loading bar shown above is
					// always hidden.
					hideLoadingBar();
				}
			});
		} else {
			toast("网络连接异常");
		}
	}

	@Override
	public void onClick(View v) {
		// Handles the three views registered in initListener.
		switch (v.getId()) {
		case R.id.tv_add_to_cart:

			addToCart();

			break;
		case R.id.iv_top_back:
			finish();
			break;
		case R.id.iv_shopping_car:
			// 跳转到购物车
			if (user != null) {
				overlay(HealthCareShoppingCarActivity.class);
			} else {
				toast("请先登录");
			}

			break;
		}
	}

	/**
	 * 加入购物车
	 */
	private void addToCart() {
		Dlog.e(user.getUserid() + ";" + goods_id);
		if (NetUtils.isConnected(context)) {
			showLoadingBar();
			RequestParams requestParams = new RequestParams(
					"http://203.0.113.10/chang_zhi/api/index.php/Medicine/Cart/medicineCart");
			requestParams.addBodyParameter("userid", user.getUserid());
			requestParams.addBodyParameter("good_id", goods_id);
			// This request sends the goods id under the key good_id, unlike the detail request's
			// goods_id.
			x.http().post(requestParams, new Callback.CommonCallback<String>() {

				@Override
				public void onSuccess(String result) {
					Dlog.e(result);
					int errCode = JsonUtils.getErrCode(result);
					String errMsg = JsonUtils.getErrMsg(result);
					if (errCode == 0) {
						// This broadcast reaches this page's own receiver too, so the badge is
						// refreshed right away as well as by the timer below.
						Intent intent = new Intent();
						intent.setAction("com.gallevan.communityapp.action.health.care.cart.number");
						sendBroadcast(intent);

						addCartSuccessDialog = new AddCartSuccessDialog(context);
						addCartSuccessDialog.show();

						// After 1000 ms the task closes the dialog and asks for the count again.
						new Timer().schedule(new TimerTask() {
							@Override
							public void run() {
								addCartSuccessDialog.dismiss();
								getShoppingCarGoodsNumber();
							}
						}, 1000);

					} else {
						if (4014 == errCode) {
							toast(errMsg);
						} else {
							toast(errMsg);
						}
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
				}

				@Override
				public void onCancelled(CancelledException cex) {
				}

				@Override
				public void onFinished() {
					hideLoadingBar();
				}
			});
		} else {
			toast("网络连接异常");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog only exists if an add succeeded during this page's life.
		if (addCartSuccessDialog != null) {
			addCartSuccessDialog.dismiss();
		}
		if (null != receiver) {
			unregisterReceiver(receiver);
		}
		// Stops the carousel's automatic paging started by setPlayDelay.
		roll_pager_view.pause();
	}

	/**
	 * Feeds the looping carousel. getRealCount tells the base adapter how many real pages exist,
	 * and getView builds each page from the picture name at that position.
	 */
	private class RollLoopPagerAdapter extends LoopPagerAdapter {

		public RollLoopPagerAdapter(RollPagerView viewPager) {
			super(viewPager);
		}

		@Override
		public View getView(ViewGroup container, int position) {
			// A new ImageView is created for every call; it shows a loading drawable until the
			// picture at the upload base path plus the stored name arrives.
			ImageView view = new ImageView(container.getContext());

			ImageOptions imageOptions = new ImageOptions.Builder().setLoadingDrawableId(R.drawable.iv_goods_loading).build();
			x.image().bind(
					view,
					"http://203.0.113.10/chang_zhi/all/Public/uploads/"
							+ pictureList.get(position),imageOptions);
			// Center crop fills the square carousel without distortion, trimming the picture's
			// longer side.
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return view;
		}

		@Override
		public int getRealCount() {
			// For example, with only pic_a and pic_c set this returns 2, and positions 0 and 1 map
			// to pic_a and pic_c.
			return pictureList.size();
		}
	}

}
