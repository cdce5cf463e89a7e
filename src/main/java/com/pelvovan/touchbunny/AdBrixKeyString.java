/*
 * Holds string constants: two top-level keys, "action" and "value", plus nested groups naming
 * possible entries for each. Every constant's text equals its own field name. The classes hold
 * only compile-time constants and are never instantiated.
 */
package com.pelvovan.touchbunny;

public class AdBrixKeyString 
{
	public final static String action = "action";
	public final static String value = "value";

	/**
	 * Names for the "action" key: retention, viral, buy, offer wall and first-time events, the
	 * user id, and the purchase and equip kinds.
	 */
	public class Action
	{
		public final static String retention = "retention";
		public final static String viral = "viral";
		public final static String buy = "buy";
		public final static String offerWall = "offerWall";
		public final static String firstTimeExperience = "firstTimeExperience";
		public final static String userId = "userId";
		
		public final static String buyRubyItem = "buyRubyItem";
		public final static String buyCoinItem = "buyCoinItem";
		public final static String buyStarCarrot = "buyStarCarrot";
		public final static String buyCharacter = "buyCharacter";
		public final static String buyPet = "buyPet";
		public final static String buyDailyEnergy = "buyDailyEnergy";
		public final static String buyShopItem = "buyShopItem";
		
		public final static String equipPet = "equipPet";
	}
	
	/**
	 * Names for the "value" key: game start and end, invite and inbox steps, login, coupon,
	 * tutorial and message-block events.
	 */
	public class Value
	{
		public final static String gameStart = "gameStart";
		public final static String gameEnd = "gameEnd";
		
		public final static String send_invite = "send_invite";
		public final static String accept_inbox = "accept_inbox";
		public final static String all_accept_inbox = "all_accept_inbox";
		public final static String accept_invite = "accept_invite";
		
		public final static String gameLogin = "gameLogin";
		public final static String couponReward = "couponReward";
		public final static String completeTutorial = "completeTutorial";
		public final static String blockMessage = "blockMessage";
	}
}
