package com.xd.sdk.common.net.service;

import com.xd.sdk.common.bean.XDGRegionInfo;

import io.reactivex.Observable;
import retrofit2.http.GET;

/**
 * The IP lookup host (ApiEndpoint.IP): where the player's address is.
 */
public interface IpApiService {
    @GET("/api/v1/ip/area")
    Observable<XDGRegionInfo> getAreaInformation();
}
