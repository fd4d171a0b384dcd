/*
 * Opens the address book from the first shipment row of the home screen and checks rows against
 * the backend's stored addresses after each add, edit and delete done through the dialog form.
 */
package co.quavidor.app;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;

import org.junit.Test;

import co.quavidor.app.home.HomeActivity;
import co.quavidor.app.profile.AddressListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The address book (picking an address in a wizard: PickupRequestTest). */
public class AddressBookTest extends CustomerScreens {

    /**
     * Reached through the street field, because each add or edit opens a new dialog; callers fetch
     * the form again after every opening.
     */
    private static View form() {
        return shownDialog().findViewById(R.id.streeaddress).getRootView();
    }

    @Test
    public void anAccountReplyWithoutAddressesShowsAnEmptyBook() throws Exception {
        // The account reply then lacks the addresses key, and the book must open with no rows
        // rather than fail.
        backend.account("customer@quavidor.test").remove("addresses");
        HomeActivity home = home();
        rows(home.findViewById(R.id.shipment_list)).get(0).findViewById(R.id.address_book).performClick();
        AddressListActivity book = (AddressListActivity) openNext(home);
        assertEquals(0, ((ViewGroup) book.findViewById(R.id.addressListLayout)).getChildCount());
    }

    @Test
    public void listsAddsEditsAndDeletesAddresses() throws Exception {
        HomeActivity home = home();
        rows(home.findViewById(R.id.shipment_list)).get(0).findViewById(R.id.address_book).performClick();
        AddressListActivity book = (AddressListActivity) openNext(home);
        ViewGroup list = book.findViewById(R.id.addressListLayout);
        assertEquals(2, list.getChildCount());
        // A row joins name, street, city, state, "country - pincode" and phone with newlines.
        assertEquals("Karim Benali\n4 Avenue Hassan II\nRabat\nRabat-Sale-Kenitra\nMorocco - 10000\n0623456789",
                text(list.getChildAt(1), R.id.address));
        // Read once but checked after each change, so this must be the backend's live array.
        JsonArray stored = backend.account("customer@quavidor.test").getAsJsonArray("addresses");

        click(book, R.id.add);
        View form = form();
        fill(form, R.id.name, "Office");
        fill(form, R.id.phone, "05221");
        ok();
        // A five-digit phone is refused in the form, with no request sent.
        assertEquals("Enter valid phone no", error(form, R.id.phone).toString());
        fill(form, R.id.phone, "0522123456");
        fill(form, R.id.streeaddress, "30 Boulevard Zerktouni");
        fill(form, R.id.country, "Morocco");
        fill(form, R.id.state, "Casablanca-Settat");
        fill(form, R.id.city, "Casablanca");
        fill(form, R.id.pincode, "20250");
        ok();
        waitFor(() -> list.getChildCount() == 3);
        assertTrue(text(list.getChildAt(2), R.id.address).startsWith("Office\n30 Boulevard Zerktouni"));
        assertEquals("0522123456", stored.get(2).getAsJsonObject().get("phone").getAsString());

        // Edit fills the form with the row's values; only the city changes, and the stored entry
        // at the same index is updated in place.
        list.getChildAt(1).findViewById(R.id.edit).performClick();
        assertEquals("4 Avenue Hassan II", text(form(), R.id.streeaddress));
        fill(form(), R.id.city, "Sale");
        ok();
        waitFor(() -> text(list.getChildAt(1), R.id.address).contains("\nSale\n"));
        assertEquals("Sale", stored.get(1).getAsJsonObject().get("city").getAsString());

        // After the confirmation, the first row goes and the entries shift up, so the entry with
        // id 2 comes first.
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        assertEquals("Are you sure to delete this address", dialogMessage());
        ok();
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(2, stored.get(0).getAsJsonObject().get("id").getAsInt());
        assertTrue(text(list.getChildAt(0), R.id.address).startsWith("Karim Benali"));
    }
}
