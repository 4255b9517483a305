/*
 * Connection kinds passed to observers; AUTO also acts as the match-all annotation filter.
 */
package com.quarolix.base.net.manager.type;

public enum NetType {
    AUTO,WIFI,CMNET,CMWAP,NONE
}
