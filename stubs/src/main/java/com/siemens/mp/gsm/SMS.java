/*
 * Stand-in for the Siemens SDK class com.siemens.mp.gsm.SMS, the GSM network: keeps each text
 * message sent, as {number, text}, in SMS.sent, and prints it.
 */
package com.siemens.mp.gsm;

import java.io.IOException;
import java.util.Vector;

import com.siemens.mp.NotAllowedException;

public class SMS {
    public static final Vector sent = new Vector();

    public static int send(String number, String text) throws IOException, NotAllowedException {
        if (number == null || number.length() == 0 || text == null) {
            throw new IllegalArgumentException("No number or text");
        }
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if ((c < '0' || c > '9') && !(c == '+' && i == 0)) {
                throw new IllegalArgumentException("Invalid number " + number);
            }
        }
        sent.addElement(new String[] {number, text});
        System.out.println("SMS to " + number + ": " + text);
        return 1;
    }
}
