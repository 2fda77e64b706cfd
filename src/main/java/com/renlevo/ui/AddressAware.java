/*
 * Lets a dialer control be handed the AddressText it reads from or writes into.
 */
package com.renlevo.ui;

public interface AddressAware {

	void setAddressWidget(AddressText address);
}
