/*
 * A file browser over external storage that lists a folder's subfolders and files, moves between
 * folders on tap, opens supported files in aCodeEditor, and creates, renames and deletes entries
 * through dialogs. browseTo is the hub: a directory becomes currentDirectory and is listed by
 * fill, which rebuilds directoryEntries and the list adapter, while any other file goes to
 * OpenFile. The state the methods share is currentDirectory, directoryEntries (row position to
 * name) and the title view's text, which is also the base path for every file operation. The
 * external storage root acts as the top: back there closes the activity, and no ".." row is shown.
 * Write access is requested at start and the folder is listed again once it is granted; an
 * interstitial ad is loaded and shown as soon as it is ready.
 */
package com.mivenor.anide.free;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class aProjectManager extends AppCompatActivity {

    /**
     * Names of the rows in list order: ".." first when shown, then directories, then files, each
     * group sorted. Item clicks and both context-menu handlers turn a row position into a name
     * through this list.
     */
    private List<String> directoryEntries = new ArrayList<String>();
    /**
     * currentDirectory is set only by browseTo and only to a directory; externalDirectory is read
     * once when the activity is constructed and is the top of navigation for back and for the ".."
     * row.
     */
    private File currentDirectory,externalDirectory = Environment.getExternalStorageDirectory();
    ListView FilesList;
    /**
     * Shared by the dialog handlers that start aCodeEditor; each one assigns it before use.
     */
    Intent intent;
    /**
     * Shows the current folder's absolute path, and its text is also the base from which child
     * paths are built for opening, creating, renaming and deleting.
     */
    private TextView titleManager;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_project_manager);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        // The request is asynchronous, so the first listing below can run before access is
        // granted; onRequestPermissionsResult lists the folder again on a grant.
        InitPermissions23();

        titleManager = findViewById(R.id.titleManager);

        FilesList = findViewById(R.id.FileList);
        FilesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position is looked up in directoryEntries; a ".." row moves up instead of
                // forming a path.
                String selectedFileString = directoryEntries.get(position);
                if (selectedFileString.equals("..")) {
                    upOneLevel();
                } else {
                    // Example: title "/storage/emulated/0" and row "Docs" give
                    // "/storage/emulated/0/Docs", which browseTo lists if it is a folder or hands
                    // to OpenFile otherwise.
                    File clickedFile = new File(titleManager.getText() + "/" + selectedFileString);
                    browseTo(clickedFile);
                }
            }
        });

        FilesList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                getMenuInflater().inflate(R.menu.pm_file, menu);
            }
        });

        ImageView btnSettings = findViewById(R.id.btnSettings);
        btnSettings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(intent);

            }
        });

        // Starts at the external storage root, the same folder that onBackPressed and fill check
        // against.
        browseTo(externalDirectory);

        // The interstitial is shown from onAdLoaded as soon as it finishes loading; a failed load
        // only logs its error code under the "Ads" tag.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                mInterstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int error) {
                Log.i("Ads", "Failed to load: " + error);
            }
            @Override
            public void onAdOpened() {}
            @Override
            public void onAdLeftApplication() { }
            @Override
            public void onAdClosed() {}

        });
    }

    /**
     * Back climbs one folder at a time and closes the activity only when the current folder equals
     * the external storage root.
     */
    public void onBackPressed() {
        if (currentDirectory.equals(externalDirectory)) {
            this.finish();
        } else {
            upOneLevel();
        }
    }

    /**
     * At the file-system root getParent is null and nothing happens, so the listing stays as it
     * is.
     */
    private void upOneLevel() {
        if (currentDirectory.getParent() != null) {
            browseTo(currentDirectory.getParentFile());
        }
    }

    /**
     * Folders become the current folder and are listed; anything else is passed to OpenFile. Any
     * exception thrown while listing or opening is shown as a long toast.
     */
    private void browseTo(File aDirectory) {
        try {
            if (aDirectory.isDirectory()) {

                // Assigned before fill, which reads currentDirectory to decide whether to add the
                // ".." row; the title is updated last.
                currentDirectory = aDirectory;
                fill(aDirectory.listFiles());
                titleManager.setText(aDirectory.getAbsolutePath());
            } else {
                OpenFile(aDirectory);
            }

        } catch (Exception exception) {
            Toast.makeText(this, exception.toString(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Rebuilds directoryEntries from a raw listing and installs a new AdvancedAdapter, passing the
     * up flag along with the two sorted name lists.
     */
    private void fill(File[] files) {
        directoryEntries.clear();
        // A folder that cannot be listed (gone, or no storage access yet) shows as empty.
        if (files == null)
            files = new File[0];

        boolean up = false;
        // ".." is offered everywhere except at the external storage root and at the file-system
        // root, where upOneLevel could not move anyway.
        if (currentDirectory.getParent() != null &&
            !currentDirectory.getAbsolutePath().equals(externalDirectory.getAbsolutePath())) {
            directoryEntries.add("..");
            up = true;
        }
        ArrayList<String> directories = new ArrayList<String>(),fileNames = new ArrayList<String>();

        for (File file : files) {
            // The last path segment is the entry's name, e.g. "/storage/emulated/0/Docs" gives
            // "Docs".
            String[] parts = file.getAbsolutePath().split("/");
            if (file.isDirectory()) {
                directories.add(parts[parts.length - 1]);
            }
            else
                fileNames.add(parts[parts.length - 1]);
        }
        // Natural String order is case-sensitive: "Zeta" sorts before "alpha" because uppercase
        // letters come first.
        Collections.sort(directories);
        Collections.sort(fileNames);

        // Directories go before files, so positions run through "..", then folders, then files.
        directoryEntries.addAll(directories);
        directoryEntries.addAll(fileNames);

        AdvancedAdapter directoryList = new AdvancedAdapter(this, up, directories, fileNames);
        FilesList.setAdapter(directoryList);
    }

    private void OpenFile(final File file)
    {
        // The text after the last dot, lowercased, picks the action: "Main.JS" gives "js". A name
        // without a dot yields the whole name, so "Makefile" becomes "makefile" and lands in the
        // default branch.
        String[] splitted = file.getName().split("\\.");
        final String extension = splitted[splitted.length - 1].toLowerCase();
        switch (extension)
        {
            // Project files ask how to open: Project only puts the file name into the projectTitle
            // view, while Text file opens it in aCodeEditor with its absolute path as the
            // "filename" extra.
            case "nproj":
                new AlertDialog.Builder(this)
                        .setTitle(R.string.confirmation)
                        .setMessage(R.string.how_open)
                        .setPositiveButton(R.string.project, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                TextView title = findViewById(R.id.projectTitle);
                                title.setText(file.getName());
                            }
                        })
                        .setNeutralButton(R.string.text_file, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                intent = new Intent(getApplicationContext(), aCodeEditor.class);
                                intent.putExtra("filename", file.getAbsolutePath());
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(R.string.cancel, Util.EmptyListener)
                        .show();
                break;
            // Other files are confirmed first; on Yes the captured extension is checked again, and
            // only js, txt, json and nlib open in the editor while the rest get an
            // unsupported-file toast.
            default:
                new AlertDialog.Builder(this)
                        .setTitle(R.string.confirmation)
                        .setMessage(getString(R.string.open_file, file.getName()))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                switch (extension)
                                {
                                    case "js": case "txt": case "json": case "nlib":
                                        intent = new Intent(getApplicationContext(), aCodeEditor.class);
                                        intent.putExtra("filename", file.getAbsolutePath());
                                        startActivity(intent);
                                        break;
                                    default:
                                        Util.ShowToast(getApplicationContext(), R.string.unsupported_file);
                                }
                            }
                        })
                        .setNegativeButton(R.string.no, Util.EmptyListener)
                        .show();
        }
    }

    /**
     * createNewFile returns false when the name already exists, which shows the create error;
     * exceptions such as I/O or permission failures are shown by their message.
     */
    private void CreateFile(String name)
    {
        try
        {
            if (!new File(titleManager.getText() + "/" + name).createNewFile())
                Util.ShowToast(getApplicationContext(), R.string.error_create_file);
        }
        catch(Exception e)
        {
            Util.ShowToast(getApplicationContext(), e.getMessage());
        }
    }

    /**
     * mkdir makes one level only, so it returns false when the name exists or its parent is
     * missing, e.g. "a/b" where "a" does not exist.
     */
    private void CreateDirectory(String name)
    {
        try
        {
            if (!new File(titleManager.getText() + "/" + name).mkdir())
                Util.ShowToast(getApplicationContext(), R.string.error_create_folder);
        }
        catch(Exception e)
        {
            Util.ShowToast(getApplicationContext(), e.getMessage());
        }
    }

    /**
     * File.delete removes files and empty folders only; a folder with contents makes it return
     * false and shows the error toast naming the entry.
     */
    private void Delete(String name)
    {
        try
        {
            if (!new File(titleManager.getText() + "/" + name).delete())
                Util.ShowToast(getApplicationContext(), getString(R.string.error_delete, name));
        }
        catch(Exception e)
        {
            Util.ShowToast(getApplicationContext(), e.getMessage());
        }
    }

    /**
     * Both names are resolved against the title's folder; renameTo reporting false shows the
     * rename error naming the old entry.
     */
    private void Rename(String oldname, String newname)
    {
        try
        {
            if (!new File(titleManager.getText() + "/" + oldname).renameTo(new File(titleManager.getText() + "/" + newname)))
                Util.ShowToast(getApplicationContext(), getString(R.string.error_rename, oldname));
        }
        catch(Exception e)
        {
            Util.ShowToast(getApplicationContext(), e.getMessage());
        }
    }

    /**
     * One name dialog serves creating a file, creating a folder and renaming; name prefills the
     * field and, for RENAME, is also the old name. After OK the folder is listed again whatever
     * the purpose.
     */
    private void DlgFilename(final Purpose purpose, final String name)
    {
        final EditText input = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        input.setText(name);
        new AlertDialog.Builder(this)
                .setTitle(R.string.confirmation)
                .setMessage(R.string.file_name)
                .setView(input)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String filename = input.getText().toString();
                        switch(purpose)
                        {
                            case CREATE_DIRECTORY:
                                CreateDirectory(filename);
                                break;
                            case CREATE_FILE:
                                CreateFile(filename);
                                break;
                            case RENAME:
                                Rename(name, filename);
                                break;
                            default:
                                break;
                        }
                        fill(currentDirectory.listFiles());
                    }
                })
                .setNegativeButton(R.string.cancel, Util.EmptyListener)
                .show();
    }

    private void DlgFilename(Purpose purpose)
    {
        // Creation starts from an empty field.
        DlgFilename(purpose, "");
    }

    /**
     * Asks whether to create a file or a folder, then opens the name dialog with the matching
     * Purpose.
     */
    public void onNewFileClick(View view)
    {
        new AlertDialog.Builder(this)
                .setTitle(R.string.confirmation)
                .setMessage(R.string.create)
                .setPositiveButton(R.string.file, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DlgFilename(Purpose.CREATE_FILE);
                    }
                })
                .setNeutralButton(R.string.folder, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DlgFilename(Purpose.CREATE_DIRECTORY);
                    }
                })
                .setNegativeButton(R.string.cancel, Util.EmptyListener)
                .show();
    }

    public void OnRenameClick(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        String file = directoryEntries.get(info.position);
        DlgFilename(Purpose.RENAME, file);
        // The dialog returns at once, so this refresh sees the folder before any rename; the
        // updated listing comes from the OK handler in DlgFilename.
        fill(currentDirectory.listFiles());
    }

    public void OnDeleteClick(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Final so the Yes handler can use it; after deleting, that handler lists the folder
        // again.
        final String file = directoryEntries.get(info.position);
        new AlertDialog.Builder(this)
                .setTitle(R.string.confirmation)
                .setMessage(getString(R.string.file_delete, file))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Delete(file);
                        fill(currentDirectory.listFiles());
                    }
                })
                .setNegativeButton(R.string.cancel, Util.EmptyListener)
                .show();
    }

    /**
     * Asks for write access to external storage when it is not yet granted, with request code 1,
     * which onRequestPermissionsResult handles. If the system wants a rationale shown, a
     * snackbar's ENABLE action makes the request; otherwise the request goes out at once.
     */
    private void InitPermissions23()
    {
        try {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    Snackbar.make(findViewById(android.R.id.content), "Please Grant Permissions", Snackbar.LENGTH_SHORT).setAction("ENABLE", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityCompat.requestPermissions(aProjectManager.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        }
                    }).show();
                } else {

                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            }
        } catch(Exception e)
        {
            Util.ShowToast(getApplicationContext(), e.getMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1, from InitPermissions23, is handled. An empty grantResults, as when
        // the request is interrupted, counts as a denial.
        switch (requestCode) {
            case 1:
                try {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // The folder may have been listed without access: list it again.
                        browseTo(currentDirectory);
                    } else {
                        // On denial the ENABLE action opens this app's system details screen,
                        // addressed by the "package:" URI built from getPackageName, as a new task
                        // kept out of history and recents.
                        Snackbar.make(findViewById(android.R.id.content), "Enable Permissions from settings", Snackbar.LENGTH_SHORT).setAction("ENABLE", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent();
                                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                            }
                        }).show();
                    }
                }
                catch(Exception e)
                {
                    Util.ShowToast(getApplicationContext(), e.getMessage());
                }
                break;
            default:
                break;
        }
    }
}
