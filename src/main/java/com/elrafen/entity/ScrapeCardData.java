package com.elrafen.entity;

/**
 * winType and status hold codes as text, so compare with "1" rather than the number 1.
 */
public class ScrapeCardData {
    public String image; //刮刮乐图片
	public String content; //刮刮乐内容
	public String winImage; //刮刮乐中奖图片
	public String probability; //中奖概率
	public String status; //状态 1-有效 0-无效
	public String createTime; //创建时间
	public String updateTime; //修改时间
	public String remark; //备注1
	public String remark2; //备注2

	//以下为刮刮乐主表字段
	public String scratchId; //刮刮乐主键
	public String scratchName; //刮刮乐名称
	public String beginTime; //开始时间 yyyy-mm-dd hh:mi:ss
	public String endTime; //结束时间 yyyy-mm-dd hh:mi:ss
	public String minus; //间隔
	public String many; //边黏差
	public String winType; //1-自然时间段,5-街道时间段,6-社区时间段,7-时间段+场次
}
