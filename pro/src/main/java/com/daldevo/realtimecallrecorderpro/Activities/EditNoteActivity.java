/*
 * Lets the user edit the title and description of a saved note: extras from the launching Intent
 * fill both fields, and the save button passes the edited text plus the unchanged datecreated
 * extra to RTRecDB.updateNote.
 */
package com.daldevo.realtimecallrecorderpro.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.daldevo.realtimecallrecorderpro.Core.RTRecDB;
import com.daldevo.realtimecallrecorderpro.R;

public class EditNoteActivity extends AppCompatActivity {

    EditText txtDescription;
    private EditText txtTitle;
    private String title;
    private String description;
    private String filedate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_edit_note);
        Bundle bundle = getIntent().getExtras();

        txtTitle = (EditText) findViewById(R.id.media_edit_fragment_title);
        txtDescription = (EditText) findViewById(R.id.media_edit_fragment_description);
        // Without extras both fields stay as laid out and filedate stays null, and that null is
        // still passed to updateNote on save.
        if (bundle != null) {
            txtDescription.setText(bundle.getString("description"));
            txtTitle.setText(bundle.getString("title"));
            filedate = bundle.getString("datecreated");
        }

        Button btnSave = (Button) findViewById(R.id.media_edit_save_button);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RTRecDB db = new RTRecDB(EditNoteActivity.this);
                title = txtTitle.getText().toString();
                description = txtDescription.getText().toString();
                // Only a true result shows the toast and closes the screen; on false the activity
                // stays open with no message.
                if (db.updateNote(EditNoteActivity.this, title, description, filedate)) {
                    Toast.makeText(EditNoteActivity.this, "Note was updated", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });

    }
}
