// Stand-in for the ESC/POS printer library (com.dantsu.escposprinter), which no registry here serves: a printer could not be reached or written to.
package com.dantsu.escposprinter.exceptions;

public class EscPosConnectionException extends Exception {
    public EscPosConnectionException(String message) {
        super(message);
    }
}
