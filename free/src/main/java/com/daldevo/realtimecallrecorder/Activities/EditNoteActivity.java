/*
 * Shows a note's title and description for editing and saves them through RTRecDB, keyed by the
 * creation date passed in the launching intent.
 */
package com.daldevo.realtimecallrecorder.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.daldevo.realtimecallrecorder.Core.RTRecDB;
import com.daldevo.realtimecallrecorder.R;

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
        Bundle extras=getIntent().getExtras();

        txtTitle = (EditText) findViewById(R.id.media_edit_fragment_title);
        txtDescription = (EditText) findViewById(R.id.media_edit_fragment_description);


        // Without extras the fields stay empty and filedate stays null, and that null is what the
        // save passes to updateNote.
        if(extras!=null)
        {
            txtDescription.setText(extras.getString("description"));
            txtTitle.setText(extras.getString("title"));
            filedate = extras.getString("datecreated");
        }

        Button btnSave = (Button) findViewById(R.id.media_edit_save_button);
        btnSave.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View view) {
                // A fresh database helper is built on every click.
                RTRecDB db = new RTRecDB(EditNoteActivity.this);

                title = txtTitle.getText().toString();
                description = txtDescription.getText().toString();

                // The toast and finish happen only on a true result. On false the screen stays
                // open with no message, so the user can try again.
                if(db.updateNote(EditNoteActivity.this, title, description, filedate)){

                    Toast.makeText(EditNoteActivity.this, "Note was updated", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
    }

}
