package co.quavidor.app.utils;

import co.quavidor.app.parser.Address;

/**
 * Class Description: implemented by the screens that pick an address from the address book.
 */
public interface IAddress {

    void getAddress(Address address);

    void dismissDialog();
}
