package com.garrirel.util;

import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * Static helpers that check an input view's text, show the result as the view's error text, and
 * return whether the input passed.
 */
public class Validation {
    // Regular Expression
    // you can change the expression based on your need
    private static final String EMAIL_REGEX = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    /**
     * Exactly 10 digits. Spaces, '+' or dashes make it fail.
     */
    private static final String PHONE_REGEX_10 = "\\d{10}";
    /**
     * Pattern.matches needs the whole string to match, so this accepts 10, 11 or 12 digits and
     * nothing else.
     */
    private static final String PHONE_REGEX_12 = "\\d{10,12}";
    private static final String REGEX_FOR_HOME = "^[a-zA-Z\\d.\\s-)#:(,@\\[\\]\\(\\)\\/]+$";
    private static final String REGEX_FOR_LOCALITY = "^[a-zA-Z\\d.\\s,\\-@\\[\\]\\(\\)\\/]+$";
    /**
     * Letters only and at least one of them, so digits, spaces and punctuation are rejected.
     */
    private static final String REGEX_FOR_ALPHBETS = "^(?=.*[a-zA-Z])[a-zA-Z]+$";
    /**
     * Like the letters-only rule but allowing spaces. The lookahead rejects text that is only
     * whitespace.
     */
    private static final String REGEX_FOR_ALPHBETS_WITH_SPACE = "^(?=.*[a-zA-Z])[a-zA-Z\\s]+$";

    // Error Messages
    private static final String REQUIRED_MSG = "Required";
    private static final String EMAIL_MSG = "Invalid email";
    private static final String ITEM_NO_AVILABLE="Not Found";
    private static final String PHONE_MSG_10 = "Must contain 10 numeric digits";
    private static final String PHONE_MSG_12 = "Must contain 10-12 numeric digits only";
    private static final String REGEX_FOR_HOME_MSG = "Invalid character please use A-Z a-z 0-9 -#:,@[]()/ only";
    private static final String REGEX_FOR_LOCALITY_MSG ="Invalid character please use A-Z a-z 0-9 ,-@[]()/ only";
    private static final String REGEX_FOR_ALPHBETS_MSG = "Invalid character please use A-Z a-z only";


    // call this method when you need to check email validation
    public static boolean isEmailAddress(EditText editText, boolean required) {
        return isValid(editText, EMAIL_REGEX, EMAIL_MSG, required);
    }

    // call this method when you need to check name validation
    public static boolean isValidateName(EditText editText, boolean required) {
        return isValid(editText, REGEX_FOR_ALPHBETS,REGEX_FOR_ALPHBETS_MSG, required);
    }

    /**
     * When spaceAllow is set, spaces between letters pass, e.g. "Anna Maria". Without it, only one
     * unbroken word passes.
     */
    public static boolean isValidateName(EditText editText, boolean required,boolean spaceAllow) {
        String regex;
        if(spaceAllow)
            regex=REGEX_FOR_ALPHBETS_WITH_SPACE;

        else
            regex=REGEX_FOR_ALPHBETS;
        return isValid(editText, regex,REGEX_FOR_ALPHBETS_MSG, required);
    }

    // call this method when you need to check house validation
    public static boolean isValidateHouseNumber(EditText editText, boolean required) {
        return isValid(editText, REGEX_FOR_HOME,REGEX_FOR_HOME_MSG, required);
    }

    // call this method when you need to check locality validation
    public static boolean isValidateLocality(EditText editText, boolean required) {
        return isValid(editText, REGEX_FOR_LOCALITY,REGEX_FOR_LOCALITY_MSG, required);
    }

    // call this method when you need to check phone number validation
    public static boolean isPhoneNumber(EditText editText, boolean required) {
      return  isValid(editText, PHONE_REGEX_12, PHONE_MSG_12, required);
    }

    //call this method to validate Autocomplete text
    public static boolean isValidAutoCompleteText(AutoCompleteTextView autoCompleteTextView,String autoCompleterName){
        // By default only items picked from the list are accepted.
        return isValid(autoCompleteTextView,autoCompleterName,false);
    }

    public static boolean isValidAutoCompleteText(AutoCompleteTextView autoCompleteTextView,String autoCompleterName,boolean acceptNewMember){
        return isValid(autoCompleteTextView,autoCompleterName,acceptNewMember);
    }
    public static boolean isValidAutoCompleteTextNow(AutoCompleteTextView autoCompleteTextView,String autoCompleterName,boolean acceptNewMember){
        return isValid(autoCompleteTextView,autoCompleterName,acceptNewMember);
    }


    // return false if the input field is required and empty
    // return true if the input field is valid, based on the parameter passed
    public static boolean isValid(EditText editText, String regex, String errMsg, boolean required) {

        //remove extra space from start and end of the edit text
        String text = editText.getText().toString().trim();
        // clearing the error, if it was previously set by some other values
        editText.setError(null);
        //status for the text is valid or not
        boolean isTextValid = true;
        //Text is required but empty, no need for further checking
        if ( required && !hasText(editText)) {
            // hasText has already set the "Required" error on the field, so none is set here.
            return false;
        }
        // pattern doesn't match the text typed by user so send error msg
        if (text.length() > 0 && !Pattern.matches(regex, text)) {
            // The pattern is only checked on non-empty text, so an empty optional field passes
            // with its error cleared.
            editText.setError(errMsg);
            // text is invalid
            isTextValid = false;
        }
        return isTextValid;
    }

    public static boolean isValid(AutoCompleteTextView autoCompleteTextView,String autoCompleterName,boolean acceptNewMember){
        // Because of short-circuiting, a leading-dot error stays on the view. isItemSelected runs
        // only when the text has no leading dot, and it then clears that check's null error
        // itself.
        return isStartWithDot(autoCompleteTextView)&&isItemSelected(autoCompleteTextView, autoCompleterName,acceptNewMember);
    }
    // check the input field has any text or not
    // return true if it contains text otherwise false
    public static boolean hasText(EditText editText) {
        //remove extra space from start and end of the edit text
        String text = editText.getText().toString().trim();
        // clearing the error, if it was previously set by some other values
        editText.setError(null);
        // text is empty so send error msg
        if (text.length() == 0) {
            editText.setError(REQUIRED_MSG);
            return false;
        }
        return true;
    }

    //check the field has text and an item is selected
    public static boolean hasText(AutoCompleteTextView autoCompleteTextView){
        boolean ifValid=true;
        String text = autoCompleteTextView.getText().toString().trim();
        // clearing the error, if it was previously set by some other values
        autoCompleteTextView.setError(null);

        if (text.length()==0){
            ifValid=false;
            autoCompleteTextView.setError(REQUIRED_MSG);

        } else if(autoCompleteTextView.getTag()==null){
            ifValid=false;
            autoCompleteTextView.setError(REQUIRED_MSG);
        }
        return ifValid;
    }


    // return true if text exists and does not start with a dot
    public static boolean isValidText(EditText editText){
        boolean valid=true;
        editText.setError(null);
        if(!hasText(editText))
            valid=false;

        // hasText sets "Required" on empty text. A leading-dot check then runs on non-empty text,
        // and its result decides the error that stays on the view.
        return valid&&isStartWithDot(editText);
    }

    //check an item was selected, unless non-listed items are accepted
    private static  boolean isItemSelected(AutoCompleteTextView autoCompleteTextView,String autoCompleterName,boolean acceptNewMember){
        boolean isValid=true;
        String text = autoCompleteTextView.getText().toString().trim();
        // clearing the error, if it was previously set by some other values
        autoCompleteTextView.setError(null);
        // text is empty so send error msg
        if (text.length()==0){
            isValid=false;
            autoCompleteTextView.setError(REQUIRED_MSG);
        }

        else if(!acceptNewMember&&autoCompleteTextView.getTag() == null){
            isValid=false;
            autoCompleteTextView.setError(autoCompleterName+" "+ITEM_NO_AVILABLE);

        }
        return isValid;
    }

    public static boolean isOneExist(EditText mobile, EditText email){
        boolean isValid=true;

        // A non-empty mobile is enough on its own, so the email is not checked and any earlier
        // error on it is cleared.
        if(hasText(mobile))
            email.setError(null);

        else if(hasText(email)){
            mobile.setError(null);
            // With required set to true, this checks the email against the pattern. Its error
            // replaces the one hasText cleared.
            if(!isEmailAddress(email,true))
                isValid=false;
        }
        else{
            // Both fields get the same message so the user sees that either one will do.
            mobile.setError("mobile or email is required");
            email.setError("mobile or email is required");
            isValid=false;
        }
        return isValid;
    }

    public static boolean isStartWithDot(EditText editText) {
        boolean isValid=true;
        String startWithDot = ".";
        // The text is not trimmed here, so " .abc" passes and ".abc" fails.
        String text = editText.getText().toString();
        // clearing the error, if it was previously set by some other values
        editText.setError(null);
        //Text could not start Dot (.)
        if (text.startsWith(startWithDot)) {
            editText.setError("invalid value");
            // text is invalid
            isValid = false;
        }
        return isValid;
    }

    public static boolean isValidatePhoneNoFor10Digits(EditText editText, boolean required) {
        return isValid(editText, PHONE_REGEX_10, PHONE_MSG_10,  required);
    }
    public static boolean isValidatePhoneNoFor12Digits(EditText editText, boolean required) {
        return isValid(editText, PHONE_REGEX_12,  PHONE_MSG_12, required);
    }

    public static boolean isButtonSelected(TextView tv, RadioGroup g){
        boolean status = g.getCheckedRadioButtonId() != -1;
        if(status == false){
            tv.setError("No radio selected");
        }else{
            tv.setError(null);
        }

        return status;
    }

    public static boolean ageValidate(EditText editText) {
        boolean isValid = false;

        try{
            // The raw text is parsed without trimming. Empty text, a stray space or a number
            // outside the int range throws, and the field shows "required!".
            int age = Integer.parseInt(editText.getText().toString());
            // For example, 110 passes and 111 shows the limit error.
            if(age <= 110){
                editText.setError(null);
                //This is a valid age
                isValid = true;
            }else{
                editText.setError("Age can't exceed 110!");
                isValid = false;
            }
        }catch (NumberFormatException e){
            editText.setError("required!");
            isValid = false;
        }

        return isValid;
    }
}
