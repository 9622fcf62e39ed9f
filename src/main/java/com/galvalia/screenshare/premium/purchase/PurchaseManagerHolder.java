/*
 * Holds the one PurchaseManager that getInstance returns, built when this holder class is first
 * initialized.
 */
package com.galvalia.screenshare.premium.purchase;

final class PurchaseManagerHolder {

    static final PurchaseManager instance = new PurchaseManager();
}
