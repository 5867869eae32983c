/*
 * Keeps the user's SwissPass in preference storage under a name key and a number key, and reads it
 * back only when the online config enables the feature. The static helpers check a ten-digit CKM
 * number by its mod-97 check pair and format raw input into dash-separated groups of three, and
 * SwissPass calls the checker from its constructor.
 */
package com.albedor.android.wemlin.tickets.swisspass;

import org.apache.commons.lang.StringUtils;
import com.albedor.android.girders.core.io.persistence.PreferenceStorage;
import com.albedor.android.wemlin.tickets.model.applink.OnlineConfigService;

/**
 * Reads and stores the SwissPass of the user.
 *  
 */
public final class SwissPassManager {

  public static final String PREF_SWISS_PASS_NAME   = "swissPassName";
  public static final String PREF_SWISS_PASS_NUMBER = "swissPassNumber";
  public static final String PREF_SWISS_PASS_PROMPT = "swissPassPrompt";

  public PreferenceStorage storage;

  private OnlineConfigService configurationService;


  public SwissPassManager(final PreferenceStorage storage, final OnlineConfigService configurationService)
  {
    this.storage = storage;
    this.configurationService = configurationService;
  }

  /**
   * Disabled when there is no config service; with a service, a missing swiss_pass_enabled value
   * counts as enabled, and any other value enables it only if Boolean.parseBoolean reads it as
   * true.
   */
  public boolean isSwissPassEnabled() {
    boolean result = false;
    if (configurationService != null) {
      final String swissPassString = configurationService.getValue("swiss_pass_enabled");
      result = (swissPassString != null) ? Boolean.parseBoolean(swissPassString) : true;
    }
    return result;
  }

  /**
   * Returns null when disabled or when either key is unset; a stored number failing the CKM check
   * makes the SwissPass constructor throw here.
   */
  public SwissPass getSwissPass() {
    SwissPass result = null;
    final boolean enabled = isSwissPassEnabled();
    if (enabled) {
      final String name = storage.getString(PREF_SWISS_PASS_NAME, null);
      final String number = storage.getString(PREF_SWISS_PASS_NUMBER, null);
      if (name != null && number != null) {
        result = new SwissPass(name, number);
      }
    }
    return result;
  }

  /**
   * Null removes both keys, so getSwissPass then returns null.
   */
  public void setSwissPass(final SwissPass swissPass) {
    if (swissPass == null) {
      storage.remove(PREF_SWISS_PASS_NAME);
      storage.remove(PREF_SWISS_PASS_NUMBER);
    } else {
      storage.putString(PREF_SWISS_PASS_NAME, swissPass.name);
      storage.putString(PREF_SWISS_PASS_NUMBER, swissPass.number);
    }
  }

  public static String formatCkmNumber(final String number) {
	  
    // Keeps only digits, so "123.456 78" becomes "12345678" and validNumberLength counts digits
    // only; number must not be null.
    final String validNumberToFormat = number.replaceAll("[^0-9]", "").trim();
    final int validNumberLength = validNumberToFormat.length();
    
    // right-pad with blanks to nine characters
    String validNumberToFormatWithPadding = validNumberToFormat;
    char padChar = ' ';
    // Pads to nine characters so the fixed substrings below stay in range; since nine minus the
    // length never exceeds nine, the loop ends on its first pass, unchanged or with that many
    // blanks appended.
    while (true) {
      if (validNumberToFormatWithPadding == null) {
        break;
      }
      final int padCount = 9 - validNumberToFormatWithPadding.length();
      if (padCount <= 0) {
        break;
      }
      if (padCount <= 8192) {
        validNumberToFormatWithPadding = validNumberToFormatWithPadding.concat(StringUtils.repeat(String.valueOf(padChar), padCount));
        break;
      }
      String padString = String.valueOf(padChar);
      if (validNumberToFormatWithPadding == null) {
        break;
      }
      if (StringUtils.isEmpty(padString)) {
        padString = " ";
      }
      final int padLength = padString.length();
      final int remainingPadCount = 9 - validNumberToFormatWithPadding.length();
      if (remainingPadCount <= 0) {
        break;
      }
      if (padLength == 1 && remainingPadCount <= 8192) {
        padChar = padString.charAt(0);
        continue;
      }
      if (remainingPadCount == padLength) {
        validNumberToFormatWithPadding = validNumberToFormatWithPadding.concat(padString);
      } else if (remainingPadCount < padLength) {
        validNumberToFormatWithPadding = validNumberToFormatWithPadding.concat(padString.substring(0, remainingPadCount));
      } else {
        final char[] padding = new char[remainingPadCount];
        final char[] padChars = padString.toCharArray();
        for (int index = 0; index < remainingPadCount; index++) {
          padding[index] = padChars[index % padLength];
        }
        validNumberToFormatWithPadding = validNumberToFormatWithPadding.concat(new String(padding));
      }
      break;
    }
    
    // Example: "1234567" pads to "1234567  ", giving 123, 456, 7 and an empty rest after trim
    // drops the blanks.
    final String numberGroup1 = validNumberToFormatWithPadding.substring(0,  3).trim();
    final String numberGroup2 = validNumberToFormatWithPadding.substring(3,  6).trim();
    final String numberGroup3 = validNumberToFormatWithPadding.substring(6,  9).trim();
    final String numberGroup4 = validNumberToFormatWithPadding.substring(9).trim();
    
    StringBuilder result = new StringBuilder();
    result.append(numberGroup1);
    // A dash and group are added once the digit count reaches 3, 6 or 9, so ten digits give
    // "123-456-789-0" and exactly three give "123-".
    if (validNumberLength >= 3) {
    	result.append("-");
    	result.append(numberGroup2);
    }
    if (validNumberLength >= 6) {
    	result.append("-");
    	result.append(numberGroup3);
    }
    if (validNumberLength >= 9) {
    	result.append("-");
    	result.append(numberGroup4);
    }
    
    return result.toString();
  }

  public static boolean isValidCkmNumber(final String ckmNumber) {
    boolean result = false;
    // Valid only for ten characters whose first eight, as an int, modulo 97 equal the last two:
    // 12345678 mod 97 is 3, so "1234567803" passes. Non-digit text makes Integer.parseInt throw
    // NumberFormatException.
    final int length = ckmNumber.length();
    if (length == 10) {
      final int lastTwoDigitPosition = length - 2;
      final String mainNumber = ckmNumber.substring(0, lastTwoDigitPosition); 
      final String lastTwoDigit = ckmNumber.substring(lastTwoDigitPosition);
      final int decMainNumber = Integer.parseInt(mainNumber);
      final int decLastTwoDigit = Integer.parseInt(lastTwoDigit);
      result = (decMainNumber % 97 == decLastTwoDigit);
    }
    return result;
  }

  public boolean isPromptEnabled() {
    // Defaults to true when the prompt flag was never stored.
    return storage.getBoolean(PREF_SWISS_PASS_PROMPT, true);
  }

}
