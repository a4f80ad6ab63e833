package com.elrafen.entity;

/**
 * beans and probability are Strings and must be parsed before any arithmetic.
 */
public class ShakeData {
	public String shakeId;//摇一摇信息id
	public String beans;//摇一摇得到星豆数
	public String winProbabilityId;//摇一摇中奖信息id
	public String probability;//摇一摇中奖概率
}
