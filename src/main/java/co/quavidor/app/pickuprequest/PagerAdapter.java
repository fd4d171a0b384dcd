/*
 * Supplies the four pages of a form pager, choosing between two fixed sets of fragments by
 * business type. Type 2 gives the purchase, product, shipment and delivery pages; any other type
 * gives the sender, receiver, product and shipment-info pages.
 */
package co.quavidor.app.pickuprequest;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import co.quavidor.app.prealert.DeliveryInformationFragment;
import co.quavidor.app.prealert.PreAlertProductInformationFragment;
import co.quavidor.app.prealert.PurchaseInformationFragment;
import co.quavidor.app.prealert.ShipmentInformationFragment;

    public class PagerAdapter extends FragmentPagerAdapter {
    /**
     * The default of 1 is always replaced by the constructor argument.
     */
    String businessType="1";
    public PagerAdapter(FragmentManager fm,String businessNature) {
        super(fm);
        businessType=businessNature;
    }

    @Override
    public Fragment getItem(int position) {

        // The type is compared after trimming and ignoring case. Positions beyond 2 fall to the
        // last fragment, so position 3 gives the fourth page.
        if(businessType.trim().equalsIgnoreCase("2")){
            if(position==0)
                return new PurchaseInformationFragment();
            else if(position==1)
                return new PreAlertProductInformationFragment();
            else if(position==2)
                return new ShipmentInformationFragment();
            else
                return new DeliveryInformationFragment();
        }else {
            if (position == 0)
                return new SenderAddressFragment();
            else if (position == 1)
                return new ReceiverAddressFragment();

            else if (position == 2)
                return new ProductFragment();
            else
                return new ShipmentInfoFragment();
        }

    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are just the index, so the first page is titled Page 0.
        return "Page " + position;
    }

    @Override
    public int getCount() {
        return 4;
    }

}
