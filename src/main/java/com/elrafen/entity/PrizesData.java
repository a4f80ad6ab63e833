package com.elrafen.entity;

import java.io.Serializable;

/**
 * 奖品数据实体类
 */
public class PrizesData implements Serializable {
	/**
	 * Changing this id breaks reading PrizesData serialized before the change.
	 */
	private static final long serialVersionUID = 7781998483803531606L;
	public String winId; //中奖记录主键 PTY_WIN_UUID

	public String userId; //用户主键 PTY_USER_ID

	public String activity; //开奖活动名 PRI_ACTIVITY
	public String scrath; //奖品内容 PRI_SCRATH_NAME
	public String code; //中奖码 PRI_CODE
	public String winTime; //中奖时间 PRI_WIN_TIME

	public String remark; //备注 STATUS
	public String remark2; //备注2 STATUS2
}
