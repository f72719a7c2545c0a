/*
 * Wraps a single WXPayReq under the JSON field params.
 */
package com.peltevel.apps.taurus.entity;

import com.peltevel.apps.entity.JacksonEntity;

public class WXPaySignOrderInfo extends JacksonEntity {

	private static final long serialVersionUID = 1162196072582642054L;
	
	public WXPayReq params;

}
