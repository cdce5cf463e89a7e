// Stand-in for the IGAWorks AdPOPcorn event listener (the ad service is not rebuilt): what the ad pages report.
package com.igaworks.adpopcorn.interfaces;

import android.graphics.Bitmap;

public interface IAdPOPcornEventListener {

	void OnRequestedGetPopicon(IRequestGetPopiconResult result);

	void OnClickedPopicon();

	void OnClosedCouponWindow();

	void OnClosedOfferWallPage();

	void OnClosedAdPage();

	void Onpopicon_info(String info, Bitmap icon);

	void OnCompletedEvent();
}
