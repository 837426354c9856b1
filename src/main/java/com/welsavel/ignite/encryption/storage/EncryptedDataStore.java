/*
 * Keeps one encrypted string in an app-private SharedPreferences file and hands the cipher work to
 * Encryptor. storeEncryptedData encrypts the text and saves both parts of the result as a JSON
 * array under the key "odt". loadEncryptedData reads that array back, Base64-decodes the IV and
 * decrypts the data. Both methods catch every exception and log it as ENCRYPTION_EXCEPTION instead
 * of throwing.
 */
package com.welsavel.ignite.encryption.storage;

import obfuscation.strings.StringDecryptor;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.welsavel.ignite.authenticator.events.EventCode;
import com.welsavel.ignite.authenticator.events.EventLogger;
import com.welsavel.ignite.authenticator.events.EventType;
import com.welsavel.ignite.authenticator.utils.events.EventFactory;
import com.welsavel.ignite.encryption.Encryptor;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;

public final class EncryptedDataStore {
    public final SharedPreferences preferences;

    public final Encryptor encryptor;

    public EncryptedDataStore(final Context context) {
        // The file name is resolved through StringDecryptor when the store is built. MODE_PRIVATE
        // limits the file to this app.
        preferences = context.getSharedPreferences(StringDecryptor.decrypt(337), Context.MODE_PRIVATE);
        encryptor = new Encryptor();
    }

    /**
     * Returns "" both when nothing is stored and when parsing or decryption fails, so the result
     * alone does not tell these cases apart.
     */
    public final String loadEncryptedData() {
        // The key "odt" must match the one written in storeEncryptedData. A null or empty value
        // skips straight to the "" return.
        String encryptedDataStr = preferences.getString("odt", null);
        if (!TextUtils.isEmpty(encryptedDataStr)) {
            try {
                // Entry 0 holds the Base64-encoded IV, entry 1 the encrypted data.
                JSONArray encryptedDataArr = new JSONArray(encryptedDataStr);
                String encryptedDataIV = encryptedDataArr.getString(0);
                String encryptedData = encryptedDataArr.getString(1);
                final byte[] IV = Base64.decode(encryptedDataIV, Base64.DEFAULT);
                return encryptor.decrypt(encryptedData, IV);
            } catch (final IOException |JSONException e) {
                EventLogger.log(
                        EventType.ENCRYPTION_EXCEPTION,
                        EventFactory.create(e, EventCode.FAILED_EXTRACT_ENCRYPTED_DATA));
            } catch (final InvalidAlgorithmParameterException | NoSuchAlgorithmException
                    | NoSuchPaddingException | InvalidKeyException e) {
                EventLogger.log(
                        EventType.ENCRYPTION_EXCEPTION,
                        EventFactory.create(e, EventCode.FAILED_EXTRACT_ENCRYPTED_DATA));
            }catch (Exception e){
                EventLogger.log(
                        EventType.ENCRYPTION_EXCEPTION,
                        EventFactory.create(e, EventCode.FAILED_EXTRACT_ENCRYPTED_DATA));
            }

        }
        return "";
    }

    public final void storeEncryptedData(final String data) {
        try {
            Pair encryptedData = encryptor.encrypt(data);
            JSONArray jsonArray = new JSONArray();
            // The Pair's first element goes to index 0 and its second to index 1, the indices
            // loadEncryptedData reads as IV and data. A stored value therefore has the shape
            // ["iv","data"].
            jsonArray.put(encryptedData.first).put(encryptedData.second);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a later load sees the new value. If encryption throws, this line is
            // never reached and the old entry stays.
            preferences.edit().putString("odt", jsonArray.toString()).apply();
        } catch (final IOException | InvalidAlgorithmParameterException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
            EventLogger.log(
                    EventType.ENCRYPTION_EXCEPTION,
                    EventFactory.create(e, EventCode.FAILED_STORE_ENCRYPTED_DATA));
        }catch (Exception e){
            EventLogger.log(
                    EventType.ENCRYPTION_EXCEPTION,
                    EventFactory.create(e, EventCode.FAILED_STORE_ENCRYPTED_DATA));
        }
    }
}
