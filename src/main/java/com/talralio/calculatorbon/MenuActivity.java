package com.talralio.calculatorbon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.talralio.calculatorbon.util.SharedPrefManager;
import com.talralio.calculatorbon.util.Spm;

import java.io.File;

/**
 * The start screen: opens each part of the app and sets what the receipt shows.
 */
public class MenuActivity extends AppCompatActivity {
    SharedPrefManager sharedPrefManager;
    Spm spm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        sharedPrefManager = new SharedPrefManager(this);
        spm = new Spm(this);
        // Backups and exports write into this folder without making it.
        new File(getExternalFilesDir(null), "/strukbon").mkdirs();

        findViewById(R.id.kasir).setOnClickListener(v -> startActivity(new Intent(this, KasirActivity.class)));
        findViewById(R.id.produk).setOnClickListener(v -> startActivity(new Intent(this, ProdukActivity.class)));
        findViewById(R.id.histori).setOnClickListener(v -> startActivity(new Intent(this, HistoriActivity.class)));
        findViewById(R.id.laporan).setOnClickListener(v -> startActivity(new Intent(this, LaporanActivity.class)));
        findViewById(R.id.setting).setOnClickListener(v -> showSetting());
    }

    private void showSetting() {
        View view = getLayoutInflater().inflate(R.layout.modal_setting, null);
        EditText eTitle = view.findViewById(R.id.title);
        EditText eSubtitle = view.findViewById(R.id.subtitle);
        EditText eFooter = view.findViewById(R.id.footer);
        EditText eAdmin = view.findViewById(R.id.admin);
        Switch sLogo = view.findViewById(R.id.logo);
        Switch sBold = view.findViewById(R.id.bold);
        Switch sKandel = view.findViewById(R.id.kandel);
        Switch sKapital = view.findViewById(R.id.kapital);
        Switch sGaris = view.findViewById(R.id.garis);
        Switch sBesar = view.findViewById(R.id.besar);
        Switch sLebar = view.findViewById(R.id.lebar);
        eTitle.setText(sharedPrefManager.getSpTitle());
        eSubtitle.setText(sharedPrefManager.getSpSubtitle());
        eFooter.setText(sharedPrefManager.getSpFooter());
        eAdmin.setText(sharedPrefManager.getSpAdmin());
        sLogo.setChecked(sharedPrefManager.getSpLogo());
        sBold.setChecked(sharedPrefManager.getSpBold());
        sKandel.setChecked(sharedPrefManager.getSpKandel());
        sKapital.setChecked(sharedPrefManager.getSpKapital());
        sGaris.setChecked(sharedPrefManager.getSpGaris());
        sBesar.setChecked(sharedPrefManager.getSpBesar());
        sLebar.setChecked(spm.getSpLebar());

        new AlertDialog.Builder(this)
                .setTitle("Pengaturan Struk")
                .setView(view)
                .setPositiveButton("Simpan", (dialog, which) -> {
                    sharedPrefManager.saveSPString(SharedPrefManager.SP_TITLE, eTitle.getText().toString());
                    sharedPrefManager.saveSPString(SharedPrefManager.SP_SUBTITLE, eSubtitle.getText().toString());
                    sharedPrefManager.saveSPString(SharedPrefManager.SP_FOOTER, eFooter.getText().toString());
                    sharedPrefManager.saveSPString(SharedPrefManager.SP_ADMIN, eAdmin.getText().toString());
                    sharedPrefManager.saveSPBoolean(SharedPrefManager.SP_LOGO, sLogo.isChecked());
                    sharedPrefManager.saveSPBoolean(SharedPrefManager.SP_BOLD, sBold.isChecked());
                    sharedPrefManager.saveSPBoolean(SharedPrefManager.SP_KANDEL, sKandel.isChecked());
                    sharedPrefManager.saveSPBoolean(SharedPrefManager.SP_KAPITAL, sKapital.isChecked());
                    sharedPrefManager.saveSPBoolean(SharedPrefManager.SP_GARIS, sGaris.isChecked());
                    sharedPrefManager.saveSPBoolean(SharedPrefManager.SP_BESAR, sBesar.isChecked());
                    spm.saveSPBoolean(Spm.SP_LEBAR, sLebar.isChecked());
                })
                .setNegativeButton("Batal", null)
                .show();
    }
}
