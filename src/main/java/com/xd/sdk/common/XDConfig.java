package com.xd.sdk.common;

import com.xd.sdk.common.base.RegionType;
import com.xd.sdk.common.config.TDSConfig;
import com.xd.sdk.common.entities.AliyunConfig;
import com.xd.sdk.common.entities.AppleConfig;
import com.xd.sdk.common.entities.DouYinConfig;
import com.xd.sdk.common.entities.FacebookConfig;
import com.xd.sdk.common.entities.KwaiConfig;
import com.xd.sdk.common.entities.PushConfig;
import com.xd.sdk.common.entities.QQConfig;
import com.xd.sdk.common.entities.TapSdkConfig;
import com.xd.sdk.common.entities.TikTokConfig;
import com.xd.sdk.common.entities.TwitterConfig;
import com.xd.sdk.common.entities.WeChatConfig;
import com.xd.sdk.common.entities.WeiBoConfig;
import com.xd.sdk.common.entities.XhsConfig;

import java.util.List;

/**
 * The game's local config, read by XDConfigManager from the asset EnvHelper.getConfigFileName()
 * (XDConfig.json). The keys are the field names; the server-side part (appId, anti, webPayUrl,
 * webWhiteList, ...) is the one TDSConfig declares.
 */
public class XDConfig extends TDSConfig {
    public String clientId;
    /**
     * CN or Global; a file without it is the CN build.
     */
    public RegionType regionType = RegionType.CN;
    public String gameName;
    public List<String> gameLogos;
    /**
     * Page loaded in the background after init, so that the first web page opens fast.
     */
    public String webPreloadUrl;

    public TapSdkConfig tapSdkConfig;
    public PushConfig pushConfig;
    public AliyunConfig aliyunConfig;
    public DouYinConfig douYinConfig;
    public KwaiConfig kwaiConfig;
    public XhsConfig xhsConfig;
    public TikTokConfig tikTokConfig;
    public WeChatConfig weChatConfig;
    public QQConfig qqConfig;
    public WeiBoConfig weiBoConfig;
    public FacebookConfig facebookConfig;
    public TwitterConfig twitterConfig;
    public AppleConfig appleConfig;
}
