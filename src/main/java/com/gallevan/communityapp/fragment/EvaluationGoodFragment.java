/*
 * Reuses the bad-review page and only sets the inherited state filter to "1".
 */
package com.gallevan.communityapp.fragment;

/**
 * 好评：与差评同一页面，只取 state 为 1 的评价
 */
public class EvaluationGoodFragment extends EvaluationBadFragment {

    public EvaluationGoodFragment() {
        state = "1";
    }
}
