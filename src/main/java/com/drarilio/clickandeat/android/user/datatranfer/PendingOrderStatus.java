/*
 * Reads an order status reply, held as a json-simple map, into display text. The constructor
 * copies info into value first and only then maps the status word, because the accept and reject
 * branches read value. Accept copies value into time, and reject turns shop or products into an
 * error reason. Fields start as empty strings, so a status outside the four known words leaves
 * status, extra_message, time and error_reason empty.
 */
package com.drarilio.clickandeat.android.user.datatranfer;

import java.util.ArrayList;

import org.json.simple.JSONObject;

public class PendingOrderStatus {
    private String value = "";
    private String status = "";
    private String status_raw = "";
    private String extra_message = "";
    private String error_reason = "";
    private String time = "";
    private ArrayList<String> errors = new ArrayList<String>();

    public PendingOrderStatus(JSONObject result) {
        if (result == null) {
            errors.add("Παρουσιάστηκε Σφάλμα");
        } else {
            if (result.containsKey("info")) {
                // When the info key is missing, value stays empty, so an accept reply shows an
                // empty time.
                this.value = (String) result.get("info");
            }
            // A reply without a status key gives null here, and changeStatus then throws a
            // NullPointerException from equals.
            status_raw = (String) result.get("status");
            status = changeStatus((String) result.get("status"));
        }
    }

    public String getRawStatus() {
        return status_raw;
    }

    public String getStatus() {
        return status;
    }

    public String getValue() {
        return value;
    }

    public String getExtraMessage() {
        return extra_message;
    }

    public ArrayList<String> getErrors() {
        return errors;
    }

    public String getErrorReason() {
        return error_reason;
    }

    public String getTime() {
        return time;
    }

    /**
     * Returns the short message and sets extra_message, time and error_reason as side effects.
     * Example: status reject with info products sets all three texts. With info set to any other
     * word, the reason stays empty.
     */
    private String changeStatus(String status) {
        String message = "";
        if (status.equals("initialize")) {
            message = "Αποστέλνουμε την παραγγελία σας";
            extra_message = "Παρακαλώ περιμένετε...";
        } else if (status.equals("sent")) {
            message = "Η παραγγελία σας απεστάλει";
            extra_message = "Παρακαλώ περιμένετε την αποδοχή απο το κατάστημα...";
        } else if (status.equals("accept")) {
            message = "Αποδοχή";
            extra_message = "Η παραγγελία σας έγινε αποδεκτη. Αναμενόμενη ώρα παράδοσης: ";
            time = value;
        } else if (status.equals("reject")) {
            message = "Αποριψη";
            extra_message = "Η παραγγελία σας απορήφθκηκε λόγω: ";
            if (value.equals("shop")) {
                error_reason = "Το κατάστημα είναι κλειστό";
            } else if (value.equals("products")) {
                error_reason = "Λόγω έλειψης προιόντος";
            }
        }
        return message;
    }
}
