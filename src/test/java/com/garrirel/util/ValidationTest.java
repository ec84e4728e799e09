/*
 * Checks Validation's field checks. Each takes a widget, returns whether its text passes, and on
 * failure sets that widget's error text, which the tests read back through error(). The boolean
 * argument marks the field as required; an empty field that is not required passes. Plain
 * EditTexts built by field() stand in for the form's inputs.
 */
package com.garrirel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ValidationTest {

	@Test
	public void namesAreLettersWithSpacesOnlyWhenAllowed() {
		assertTrue(Validation.isValidateName(field("Asha"), true));
		EditText twoWords = field("Asha Verne");
		// The two-argument form rejects a space between words.
		assertFalse(Validation.isValidateName(twoWords, true));
		assertEquals("Invalid character please use A-Z a-z only", error(twoWords));
		// Passing true as the third argument allows spaces between letters, but a digit still
		// fails.
		assertTrue(Validation.isValidateName(field("Asha Verne"), true, true));
		assertFalse(Validation.isValidateName(field("Asha 2"), true, true));
		EditText blank = field("   ");
		// Text of only spaces counts as empty, so it gets "Required" rather than the
		// invalid-character message.
		assertFalse(Validation.isValidateName(blank, true, true));
		assertEquals("Required", error(blank));
		assertTrue(Validation.isValidateName(field(""), false));
	}

	@Test
	public void mobileNumbersAreExactlyTenDigits() {
		// Surrounding spaces are ignored, so ten digits with a space on each side pass.
		assertTrue(Validation.isValidatePhoneNoFor10Digits(field(" 9876543210 "), true));
		// A leading + and a country code make 13 characters, which fails.
		EditText withCode = field("+919876543210");
		assertFalse(Validation.isValidatePhoneNoFor10Digits(withCode, true));
		assertEquals("Must contain 10 numeric digits", error(withCode));
		// Nine digits fail as well.
		assertFalse(Validation.isValidatePhoneNoFor10Digits(field("987654321"), true));
	}

	@Test
	public void phoneNumbersAreDigitsAndMayBeLeftOutWhenOptional() {
		EditText letters = field("98765abcde");
		assertFalse(Validation.isPhoneNumber(letters, true));
		assertEquals("Must contain 10-12 numeric digits only", error(letters));
		assertTrue(Validation.isPhoneNumber(field(""), false));
		// This check accepts 10 to 12 digits, so the 12-digit number passes here although it would
		// fail the ten-digit check.
		assertTrue(Validation.isPhoneNumber(field("919876543210"), true));
	}

	@Test
	public void aRadioGroupPassesOnlyWithAnOptionChecked() {
		RadioGroup group = new RadioGroup(RuntimeEnvironment.getApplication());
		RadioButton male = new RadioButton(RuntimeEnvironment.getApplication());
		// The button needs an id so that group.check(11) can select it.
		male.setId(11);
		group.addView(male);
		TextView label = new TextView(RuntimeEnvironment.getApplication());
		// The error is set on the label passed in, not on the group; it is cleared to null once an
		// option is checked.
		assertFalse(Validation.isButtonSelected(label, group));
		assertEquals("No radio selected", String.valueOf(label.getError()));
		group.check(11);
		assertTrue(Validation.isButtonSelected(label, group));
		assertNull(label.getError());
	}

	@Test
	public void emailNeedsALongEnoughDomainEnding() {
		assertTrue(Validation.isEmailAddress(field("asha.verne@mail.example"), true));
		// A one-letter ending after the last dot fails, and so does a domain with no dot at all.
		EditText shortEnding = field("asha@mail.e");
		assertFalse(Validation.isEmailAddress(shortEnding, true));
		assertEquals("Invalid email", error(shortEnding));
		assertFalse(Validation.isEmailAddress(field("asha@mail"), true));
	}

	@Test
	public void mobileOrEmailWillDo() {
		EditText mobile = field("");
		EditText email = field("");
		// When both fields are empty, both receive the error.
		assertFalse(Validation.isOneExist(mobile, email));
		assertEquals("mobile or email is required", error(mobile));
		assertEquals("mobile or email is required", error(email));
		// A filled mobile field is enough even if the email text is malformed, while a malformed
		// email alone fails.
		assertTrue(Validation.isOneExist(field("9876543210"), field("not an address")));
		assertFalse(Validation.isOneExist(field(""), field("not an address")));
		assertTrue(Validation.isOneExist(field(""), field("asha@mail.example")));
	}

	@Test
	public void ageIsANumberUpTo110() {
		// 110 is the largest accepted age and 111 is rejected; an empty field gets its own
		// "required!" message.
		assertTrue(Validation.ageValidate(field("110")));
		EditText old = field("111");
		assertFalse(Validation.ageValidate(old));
		assertEquals("Age can't exceed 110!", error(old));
		EditText empty = field("");
		assertFalse(Validation.ageValidate(empty));
		assertEquals("required!", error(empty));
	}

	@Test
	public void localityTakesOnlyTheCharactersItsMessageNames() {
		// Spaces and periods are accepted along with the characters the message lists.
		assertTrue(Validation.isValidateLocality(field("Plot 4, Canal Road-2 @ (Near Park)/East [B]."), true));
		// Semicolons and angle brackets fail, and so does a colon on the next line.
		EditText other = field("Canal Road; <East>");
		assertFalse(Validation.isValidateLocality(other, true));
		assertEquals("Invalid character please use A-Z a-z 0-9 ,-@[]()/ only", error(other));
		assertFalse(Validation.isValidateLocality(field("Canal Road: East"), true));
		// A house number accepts '#' and ':' on top of the locality characters.
		assertTrue(Validation.isValidateHouseNumber(field("Flat #4: [A]/B"), true));
	}

	@Test
	public void textMayNotStartWithADot() {
		assertTrue(Validation.isValidText(field("Asha")));
		EditText dot = field(".Asha");
		assertFalse(Validation.isValidText(dot));
		assertEquals("invalid value", error(dot));
	}

	@Test
	public void autoCompleteTakesAPickedItemOrNewTextWhenAllowed() {
		AutoCompleteTextView typed = new AutoCompleteTextView(RuntimeEnvironment.getApplication());
		typed.setText("Atlantis");
		// Typed text with no tag fails, and the error is the given label followed by " Not Found".
		assertFalse(Validation.isValidAutoCompleteText(typed, "State"));
		assertEquals("State Not Found", error(typed));
		// With true as the third argument, free text is accepted and any earlier error is cleared.
		assertTrue(Validation.isValidAutoCompleteText(typed, "City", true));
		assertNull(typed.getError());
		// Once the field has a tag, the same text passes without the extra argument.
		typed.setTag(12L);
		assertTrue(Validation.isValidAutoCompleteText(typed, "State"));
	}

	private static EditText field(String text) {
		EditText field = new EditText(RuntimeEnvironment.getApplication());
		field.setText(text);
		return field;
	}

	private static String error(EditText field) {
		// The error is turned into a String so it can be compared with string literals; it gives
		// null when no error is set.
		return field.getError() == null ? null : field.getError().toString();
	}
}
