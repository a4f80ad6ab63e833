package com.elrafen.entity;

/**
 * Numeric values such as price, probability and many are Strings and need parsing.
 * TextUtil.getFloat turns bad text into 0.
 */
public class PrizesActivityData {
	//以下为活动字段

	public String activityId;  //活动id
	public String activityName;  //活动名称

	public String beginTime;  //开始时间yyyy-MM-dd hh:mm:ss
	public String endTime;  //结束时间yyyy-MM-dd hh:mm:ss
	public String costPrice;  //成本价
	public String many;  //中期最大值
	public String many2;  //中期最小值
	public String minus;  //中奖间隔值
	public String price;  //售卖价

	//《以下为活动详细字段》
	public String image; //奖品图片
	public String content; //物品内容
	public String winImage; //中奖图片
	public String probability; //中奖概率
	public String status; //状态 1-有效 0-无效
	public String createTime; //创建时间
	public String updateTime; //修改时间
	public String remark; //备注
	public String remark2; //备注2
}
