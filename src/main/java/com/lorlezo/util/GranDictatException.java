package com.lorlezo.util;

/**
 * Checked exception, package-private, so usable only inside com.lorlezo.util.
 */
class GranDictatException extends Exception {
   public GranDictatException() {}
   public GranDictatException(String message) {
      super(message);
   }
}
