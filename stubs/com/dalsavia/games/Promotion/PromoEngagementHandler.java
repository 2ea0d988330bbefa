// Stand-in for the promotion / offer-wall service's engagement-report callback.
package com.dalsavia.games.Promotion;

public interface PromoEngagementHandler {
	void onResponseSuccess();

	void onResponseFailed();
}
