/*
 * Settings screen for two stored switches, encryption ("EncryptionStatusValue") and passcode lock
 * ("Enable_PassCode"), plus a button that changes the passcode ("PassCodeValue"), which both
 * switches share. Each switch is set from its stored flag on start. Turning a switch on when no
 * passcode is stored opens a dialog that asks for the passcode twice. A matching, non-empty entry
 * stores the flag and the passcode together; otherwise the switch is turned back off. Turning a
 * switch off only stores false. Every write uses commit(), which writes synchronously before
 * returning.
 */
package com.daldevo.realtimecallrecorderpro.Activities;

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

import com.daldevo.realtimecallrecorderpro.R;

public class SecuritySettings extends AppCompatActivity {
    private Switch tglEncrypt;
    private Switch tglPassCode;
    private SharedPreferences prefs;

    private String passCode;
    private String confirmPassCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		/* Creates the content view */
        setContentView(R.layout.activity_security_settings);

        CoordinatorLayout mainContent = (CoordinatorLayout) findViewById(R.id.main_content);

        prefs = PreferenceManager.getDefaultSharedPreferences(SecuritySettings.this);

        /* Initialize Buttons */
        Button btnSubmit = (Button) findViewById(R.id.btnSave_PassCode);

		/* Creates Toolbar */
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		/* Initialize Switches */
        tglEncrypt = (Switch) findViewById(R.id.tglEncrypt);
        Boolean isEnabled = prefs.getBoolean("EncryptionStatusValue", false);
        // The stored state is applied before the listener is attached, so restoring it does not
        // run the listener or open a dialog.
        tglEncrypt.setChecked(isEnabled);

        tglEncrypt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (tglEncrypt.isChecked()) {
                    // On a fresh install no passcode is stored, so getString returns the default
                    // "" and the dialog opens.
                    if (prefs.getString("PassCodeValue", "").length() == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SecuritySettings.this);
                        builder.setTitle("Set PassCode");
                        // The dialog cannot be dismissed with Back or an outside tap, so the user
                        // must pick OK or Cancel, and each path decides the switch state.
                        builder.setCancelable(false);

                        View viewInflated = LayoutInflater.from(SecuritySettings.this.getBaseContext()).inflate(R.layout.dialog_set_passcode, (ViewGroup) findViewById(R.id.dialog), false);

                        final EditText input = (EditText) viewInflated.findViewById(R.id.input);
                        final EditText input_confirm = (EditText) viewInflated.findViewById(R.id.input_confirm);

                        builder.setView(viewInflated);

                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String PASSCODE = input.getText().toString();
                                String Confirm_PASSCODE = input_confirm.getText().toString();

                                // "1234" with "1234" is accepted, "1234" with "1243" is rejected,
                                // and two empty fields are rejected by the length check.
                                if ((PASSCODE.equals(Confirm_PASSCODE)) && (PASSCODE.length() > 0)) {

                                    SharedPreferences.Editor editor = prefs.edit();
                                    // The passcode stored here is the one the lock switch checks,
                                    // so turning the lock on afterwards skips its dialog.
                                    editor.putBoolean("EncryptionStatusValue", true);
                                    editor.putString("PassCodeValue", PASSCODE);
                                    editor.commit();

                                    Toast.makeText(SecuritySettings.this, "PassCode Successfully Set", Toast
                                            .LENGTH_LONG).show();

                                    dialog.dismiss();
                                } else {
                                    Toast.makeText(SecuritySettings.this, "PassCode do not match or invalid", Toast
                                            .LENGTH_LONG).show();
                                    // Turning the switch off runs the listener again, which takes
                                    // the "off" branch and stores false. AlertDialog closes after
                                    // the button handler, so the dialog still goes away.
                                    tglEncrypt.setChecked(false);
                                }
                            }
                        });

                        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // As with a failed entry, the listener runs again and stores
                                // encryption as disabled.
                                tglEncrypt.setChecked(false);
                            }
                        });

                        builder.show();
                    } else {
                        // A passcode already exists, so only the switch state is stored.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("EncryptionStatusValue", true);
                        editor.commit();
                    }
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    // Only the flag is cleared; the stored passcode stays, so turning the switch
                    // back on later does not ask for it again.
                    editor.putBoolean("EncryptionStatusValue", false);
                    editor.commit();
                }

            }
        });

        tglPassCode = (Switch) findViewById(R.id.tglPassCode);
        Boolean isPassCodeEnabled = prefs.getBoolean("Enable_PassCode", false);
        // Set before the listener is attached, for the same reason as the encryption switch.
        tglPassCode.setChecked(isPassCodeEnabled);
        tglPassCode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (tglPassCode.isChecked()) {
                    // The passcode may already have been set from the encryption switch, in which
                    // case the lock turns on without a dialog.
                    if (prefs.getString("PassCodeValue", "").length() == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SecuritySettings.this);
                        builder.setTitle("Set PassCode");
                        builder.setCancelable(false);

                        View viewInflated = LayoutInflater.from(SecuritySettings.this.getBaseContext()).inflate(R.layout.dialog_set_passcode, (ViewGroup) findViewById(R.id.dialog), false);

                        final EditText input = (EditText) viewInflated.findViewById(R.id.input);
                        final EditText input_confirm = (EditText) viewInflated.findViewById(R.id.input_confirm);

                        builder.setView(viewInflated);

                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String PASSCODE = input.getText().toString();
                                String Confirm_PASSCODE = input_confirm.getText().toString();

                                if ((PASSCODE.equals(Confirm_PASSCODE)) && (PASSCODE.length() > 0)) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    // Stores only the lock flag; the encryption flag is left as it
                                    // was.
                                    editor.putBoolean("Enable_PassCode", true);
                                    editor.putString("PassCodeValue", PASSCODE);
                                    editor.commit();

                                    Toast.makeText(SecuritySettings.this, "PassCode Successfully Set", Toast
                                            .LENGTH_LONG).show();

                                    dialog.dismiss();
                                } else {
                                    Toast.makeText(SecuritySettings.this, "PassCode do not match or invalid", Toast
                                            .LENGTH_LONG).show();
                                    // Reverting the switch runs this listener again, which stores
                                    // "Enable_PassCode" as false.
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
                    } else {
                        // A passcode already exists, so only the switch state is stored.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("Enable_PassCode", true);
                        editor.commit();
                    }
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    // The passcode is kept for later use by either switch.
                    editor.putBoolean("Enable_PassCode", false);
                    editor.commit();
                }
            }
        });

		/* Initialize Click Listener */
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SecuritySettings.this);
                // This dialog opens whatever state the switches are in, so a passcode can be set
                // while both are off.
                builder.setTitle("Change PassCode");
                builder.setCancelable(false);

                View viewInflated = LayoutInflater.from(SecuritySettings.this.getBaseContext()).inflate(R.layout.dialog_set_passcode, (ViewGroup) findViewById(R.id.dialog), false);

                final EditText input = (EditText) viewInflated.findViewById(R.id.input);
                final EditText input_confirm = (EditText) viewInflated.findViewById(R.id.input_confirm);

                builder.setView(viewInflated);

                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String PASSCODE = input.getText().toString();
                        String Confirm_PASSCODE = input_confirm.getText().toString();

                        // The same rule applies as for the switches: both entries must match and
                        // be non-empty.
                        if ((PASSCODE.equals(Confirm_PASSCODE)) && (PASSCODE.length() > 0)) {
                            SharedPreferences.Editor editor = prefs.edit();
                            // A successful change keeps the passcode lock flag as the switch shows it.
                            editor.putBoolean("Enable_PassCode", tglPassCode.isChecked());
                            editor.putString("PassCodeValue", PASSCODE);
                            editor.commit();

                            Toast.makeText(SecuritySettings.this, "PassCode Successfully Set", Toast
                                    .LENGTH_LONG).show();

                            dialog.dismiss();
                        } else {
                            // The switches are not touched and the old passcode stays. The dialog
                            // still closes after this handler, so retrying means pressing the
                            // button again.
                            Toast.makeText(SecuritySettings.this, "PassCode do not match or invalid", Toast
                                    .LENGTH_LONG).show();
                        }
                    }

                });

                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.show();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items added displays an empty options menu.
        return true;
    }

}
