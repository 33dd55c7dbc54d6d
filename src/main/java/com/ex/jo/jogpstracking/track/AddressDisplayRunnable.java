/*
 * Runs on the UI thread to publish a looked-up address: it stores it in MainActivity's static
 * addressString and then shows it in addressView.
 */
package com.ex.jo.jogpstracking.track;

class AddressDisplayRunnable implements Runnable {
    final AddressLookupRunnable owner;
    final String address;

    AddressDisplayRunnable(AddressLookupRunnable owner, String address) {
        this.owner = owner;
        this.address = address;
    }

    @Override
    public void run() {
        MainActivity.addressString = address;
        MainActivity.addressView.setText(address);
    }
}
