package mobi.zendanix.sdk.interfaces;

/**
 * 
 * 积分墙接口
 * 
 */
public interface IntegralWall {

	/**
	 * 根据传入的积分信息,对用户金币总数进行更新,返回是否更新成功
	 */
	public boolean getUpdatePoint(int getScores);

}
