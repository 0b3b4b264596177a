/*
 * String checks, plus a lookup of the first device account name that looks like an email address.
 */
package com.torbetia.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

public class TextUtils {

	public static boolean isStringNull(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isInt(String str) {
		try {
			Integer.parseInt(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isAccountPasswordOk(String str) {
		// One or more ASCII letters, digits or underscores: "" and "secret 2" fail, "secret_2"
		// passes.
		return str.matches("[A-Za-z0-9_]+");
	}

	public static String getEmail(Context context) {
		for (Account account : AccountManager.get(context).getAccounts()) {
			if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
				return account.name;
			}
		}
		// "" when no account name matches the email pattern.
		return "";
	}
}
