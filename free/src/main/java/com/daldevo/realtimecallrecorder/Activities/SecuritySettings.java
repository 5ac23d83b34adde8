/*
 * Lets the user turn two stored flags, EncryptionStatusValue and Enable_PassCode, on and off, and
 * set or change the single passcode both share under PassCodeValue, all in the default shared
 * preferences. onCreate restores each switch from its flag before attaching that switch's
 * listener, so the restore opens no dialog. Turning a switch on while no passcode is stored opens
 * a dialog that asks for it twice; turning it on when one is stored, or turning it off, only
 * writes the flag. The button opens the same dialog to replace the passcode at any time.
 */
package com.daldevo.realtimecallrecorder.Activities;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.daldevo.realtimecallrecorder.R;

public class SecuritySettings extends AppCompatActivity {

    private SharedPreferences prefs;
    private String passCode;
    private String confirmPassCode;
    private Switch tglEncrypt;
    private Switch tglPassCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_settings);
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.main_content);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        Button btnSubmit = (Button) findViewById(R.id.btnSave_PassCode);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tglEncrypt = (Switch) findViewById(R.id.tglEncrypt);
        Boolean isEnabled = prefs.getBoolean("EncryptionStatusValue", false);
        tglEncrypt.setChecked(isEnabled);
        tglEncrypt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Because PassCodeValue is shared, a passcode set through this switch lets the
                // passcode switch turn on later without a dialog, and the reverse.
                if (tglEncrypt.isChecked()) {
                    // An empty string, the default when the key is absent, counts as no passcode.
                    if(prefs.getString("PassCodeValue","").length() == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SecuritySettings.this);
                        builder.setTitle("Set PassCode");
                        // Not cancelable, so the dialog closes only through OK or Cancel, and each
                        // of these leaves the switch matching what was saved.
                        builder.setCancelable(false);
                        // The parent supplies only layout parameters; with attachToRoot false the
                        // inflated view is not added to it but set on the dialog below.
                        View viewInflated = LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_set_passcode, (ViewGroup) findViewById(R.id.dialog), false);
                        final EditText input = (EditText) viewInflated.findViewById(R.id.input);
                        final EditText input_confirm = (EditText) viewInflated.findViewById(R.id.input_confirm);
                        builder.setView(viewInflated);
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String PASSCODE = input.getText().toString();
                                String Confirm_PASSCODE = input_confirm.getText().toString();
                                // Both entries must be equal and non-empty: "1234" twice is saved,
                                // while "1234" with "1243", or two empty fields, is rejected.
                                if (PASSCODE.equals(Confirm_PASSCODE) && PASSCODE.length() > 0) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    // The flag and the passcode go through one editor and one
                                    // commit(), which writes synchronously, so both are stored
                                    // before the toast shows.
                                    editor.putBoolean("EncryptionStatusValue", true);
                                    editor.putString("PassCodeValue", PASSCODE);
                                    editor.commit();
                                    Toast.makeText(SecuritySettings.this, "PassCode Successfully Set", Toast.LENGTH_LONG).show();
                                    dialog.dismiss();
                                }
                                else {
                                    Toast.makeText(SecuritySettings.this, "PassCode do not match or invalid", Toast.LENGTH_LONG).show();
                                    // Unchecking runs this listener again through its off branch,
                                    // which writes EncryptionStatusValue false; no passcode is
                                    // stored.
                                    tglEncrypt.setChecked(false);
                                }
                            }
                        });
                        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Same reset as a rejected entry: the off branch writes the flag
                                // false.
                                tglEncrypt.setChecked(false);
                            }
                        });

                        builder.show();
                    }
                    else {
                        // a passcode already exists, so only the switch state is stored
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("EncryptionStatusValue", true);
                        editor.commit();
                    }
                }
                else {
                    // Only the flag is cleared; PassCodeValue stays, so turning the switch on
                    // again skips the dialog.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("EncryptionStatusValue", false);
                    editor.commit();
                }

            }
        });

        tglPassCode = (Switch) findViewById(R.id.tglPassCode);
        Boolean isPassCodeEnabled = prefs.getBoolean("Enable_PassCode", false);
        tglPassCode.setChecked(isPassCodeEnabled);
        tglPassCode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Works like the encryption switch above, but the flag it reads and writes is
                // Enable_PassCode.
                if (tglPassCode.isChecked()) {
                    if(prefs.getString("PassCodeValue","").length() == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SecuritySettings.this);
                        builder.setTitle("Set PassCode");
                        builder.setCancelable(false);
                        View viewInflated = LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_set_passcode, (ViewGroup) findViewById(R.id.dialog), false);
                        final EditText input = (EditText) viewInflated.findViewById(R.id.input);
                        final EditText input_confirm = (EditText) viewInflated.findViewById(R.id.input_confirm);
                        builder.setView(viewInflated);
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String PASSCODE = input.getText().toString();
                                String Confirm_PASSCODE = input_confirm.getText().toString();
                                if (PASSCODE.equals(Confirm_PASSCODE) && PASSCODE.length() > 0) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putBoolean("Enable_PassCode", true);
                                    editor.putString("PassCodeValue", PASSCODE);
                                    editor.commit();
                                    Toast.makeText(SecuritySettings.this, "PassCode Successfully Set", Toast.LENGTH_LONG).show();
                                    dialog.dismiss();
                                }
                                else {
                                    Toast.makeText(SecuritySettings.this, "PassCode do not match or invalid", Toast.LENGTH_LONG).show();
                                    // As above, unchecking reruns this listener, whose off branch
                                    // writes Enable_PassCode false.
                                    tglPassCode.setChecked(false);
                                }
                            }
                        });
                        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                tglPassCode.setChecked(false);
                            }
                        });

                        builder.show();
                    }
                    else {
                        // a passcode already exists, so only the switch state is stored
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("Enable_PassCode", true);
                        editor.commit();
                    }
                }
                else {
                    SharedPreferences.Editor editor = prefs.edit();
                    // Disabling keeps PassCodeValue, so the encryption switch can still turn on
                    // without a dialog.
                    editor.putBoolean("Enable_PassCode", false);
                    editor.commit();
                }

            }
        });

        // Opens the same two-field dialog, titled for a change; the new value overwrites
        // PassCodeValue, which both switches rely on.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SecuritySettings.this);
                builder.setTitle("Change PassCode");
                builder.setCancelable(false);
                View viewInflated = LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_set_passcode, (ViewGroup) findViewById(R.id.dialog), false);
                final EditText input = (EditText) viewInflated.findViewById(R.id.input);
                final EditText input_confirm = (EditText) viewInflated.findViewById(R.id.input_confirm);
                builder.setView(viewInflated);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String PASSCODE = input.getText().toString();
                        String Confirm_PASSCODE = input_confirm.getText().toString();
                        // Unlike the switch dialogs, a rejected entry here changes no stored value
                        // and no switch; only the toast is shown.
                        if (PASSCODE.equals(Confirm_PASSCODE) && PASSCODE.length() > 0) {
                            SharedPreferences.Editor editor = prefs.edit();
                            // Enable_PassCode is rewritten with the switch's present state, so
                            // changing the passcode never turns that flag on or off;
                            // EncryptionStatusValue is not touched.
                            editor.putBoolean("Enable_PassCode", tglPassCode.isChecked());
                            editor.putString("PassCodeValue", PASSCODE);
                            editor.commit();
                            Toast.makeText(SecuritySettings.this, "PassCode Successfully Set", Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                        }
                        else
                            Toast.makeText(SecuritySettings.this, "PassCode do not match or invalid", Toast.LENGTH_LONG).show();
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel leaves the stored values and both switches as they were.
                        dialog.dismiss();
                    }
                });

                builder.show();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are added; returning true still lets the menu be shown.
        return true;
    }
}
