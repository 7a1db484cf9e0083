/*
 * Declares an interface with no methods, so implementing it requires no code.
 */
package oms.mmc.ad;

public interface MMCAdListener {

}
