/*
 * Maps a server status word to a fixed Greek message for display. The words initialize, sent,
 * accept and reject are matched exactly. Any other word leaves the message null, and a null
 * argument throws a NullPointerException from equals.
 */
package com.drarilio.clickandeat.android.user.datatranfer;

public class GetOrderStatus {

    private String message;

    public GetOrderStatus(String result) {
        changeStatus(result);
    }

    public String getStatus() {
        return message;
    }

    private void changeStatus(String status) {
        if (status.equals("initialize")) {
            message = "Αποστέλνουμε την παραγγελία σας";
        } else if (status.equals("sent")) {
            message = "Η παραγγελία σας απεστάλει";
        } else if (status.equals("accept")) {
            message = "Αποδοχή";
        } else if (status.equals("reject")) {
            message = "Αποριψη";
        }

    }

}
