package com.renvifen.core.modules.promo;

import java.util.Date;
import java.util.List;

/**
 * 	Promo can vary in many ways. This DTO, and all those below, provide a way to deserialize all of their fields into a single class.
 */
public class V3PromoMessageDto {
	public Date modifiedDate;
	public Date sentDate;
	public Date scheduledDate;
	public Date expirationDate;
	/**
	 * This is the id that PromoDataSource.getPromo and forcePromo take to fetch or force this
	 * promo.
	 */
	public int promoId;
	public String messageId;
	public String campaignName;
	public int minimumWaitTurns; //Delta value, turns
	public int minimumWaitHours; //Delta value, hours
	public int minimumWaitOpens; //Delta value, opens
	public int displayPoint;
	public String appInclusionList;
	public String appExclusionList;
	public List<V3PromoResponseDto> responses;
	public List<V3PromoStepDto> steps;
}
