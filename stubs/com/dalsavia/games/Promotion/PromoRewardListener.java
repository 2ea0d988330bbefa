// Stand-in for the promotion / offer-wall service's reward callback (no reward ever arrives).
package com.dalsavia.games.Promotion;

public interface PromoRewardListener {
	void onActionSuccess(Integer quantity);

	void onActionFailure();
}
