package com.selvoro.globoidsdk.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.NetworkErrorException;
import android.accounts.OperationCanceledException;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.io.IOException;

import com.selvoro.globoidsdk.model.GloboUser;

/*
 * An implementation of AbstractAccountAuthenticator for the "com.selvoro.globoid" account type.
 * It handles the creation and deletion of GLBID accounts within the Android Account Manager.
 */
public class GloboAccountAuthenticator extends AbstractAccountAuthenticator {

    public static final String GLOBO_ACCOUNT_TYPE = "com.selvoro.globoid";
    public static final String KEY_ACCOUNT_USER = "account_auth_token";

    public static final String KEY_DELETE_ACCOUNT = "account_delete";
    public static final String KEY_SERIALIZED_USER = "account_serialized_user";
    private static final String AUTHORITY = "com.selvoro.globoidsdk";

    private Context mContext;

    public GloboAccountAuthenticator(Context context) {
        super(context);
        this.mContext = context;
    }

    /*
     * Here we catch new credentials and persist them in the Android Account Manager
     * After adding new user credentials, we request a sync for the account
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException {

        final AccountManager am = AccountManager.get(mContext);

        // A non-null serialized user both replaces any existing account and creates the new one;
        // KEY_DELETE_ACCOUNT alone only removes accounts and returns an empty bundle.
        final String payload = options.getString(KEY_SERIALIZED_USER, null);

        if (options.getBoolean(KEY_DELETE_ACCOUNT, false) || payload != null) {

            // Every account of this type is removed first, so at most one account of the type
            // exists after a successful add.
            for (Account account : am.getAccountsByType(accountType)) {
                // removeAccountExplicitly exists from API 22; older releases fall back to the
                // asynchronous removeAccount, whose result is awaited before the new
                // account is added.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    am.removeAccountExplicitly(account);
                } else {
                    try {
                        am.removeAccount(account, null, null).getResult();
                    } catch (OperationCanceledException | IOException | AuthenticatorException e) {
                        // Removal failed; the add below proceeds as before.
                    }
                }
            }
        }

        final Bundle result = new Bundle();

        if (payload != null) {

            final GloboUser globoUser = GloboUserSerializer.deserialize(payload);

            // The account name is the user's name, so deserialize must return a non-null user
            // here; an empty payload string would yield null and fail on this line.
            final Account account = new Account(globoUser.getName(), accountType);

            // The same serialized string is stored under both keys as user data;
            // confirmCredentials later reads it back through KEY_AUTHTOKEN.
            result.putString(AccountManager.KEY_AUTHTOKEN, payload);
            result.putString(KEY_ACCOUNT_USER, payload);

            am.addAccountExplicitly(account, null, result);

            // The account must be marked syncable for the authority before requestSync, otherwise
            // the sync request is not run for it.
            ContentResolver.setIsSyncable(account, AUTHORITY, 1);
            ContentResolver.requestSync(account, AUTHORITY, result);
        }

        return result;
    }

    @Override
    public String getAuthTokenLabel(String s) {
        return null;
    }

    /*
     * This method does not implement the standard of android Account Manager, is here only
     * for compatibility
     */
    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) throws NetworkErrorException {

        final AccountManager am = AccountManager.get(mContext);
        // The serialized user is read from user data stored by addAccount, not from the
        // authenticator's token cache.
        final String rawUser = am.getUserData(account, AccountManager.KEY_AUTHTOKEN);

        final Bundle result = new Bundle();
        // Confirmation always reports success without checking anything.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
        result.putString(KEY_ACCOUNT_USER, rawUser);

        return result;
    }

    /*
     * This method does not implement the standard of android Account Manager, is here only
     * for compatibility. The provided authTokenType is not validated
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response,
                               Account account, String authTokenType, Bundle options)
            throws NetworkErrorException {

        AccountManager am = AccountManager.get(mContext);

        // peekAuthToken only returns a cached token; no token is ever fetched or generated, so the
        // result may hold null.
        String payload = am.peekAuthToken(account, authTokenType);

        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_AUTHTOKEN, payload);
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response,
                                    Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response,
                              Account account, String[] features)
            throws NetworkErrorException {
            throw new UnsupportedOperationException();
    }
}
