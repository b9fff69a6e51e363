package com.talralio.calculatorbon;

import org.junit.Test;

public class SmokeTest extends JobBase {
    @Test
    public void everyScreenOpens() {
        seedProducts();
        open(R.id.kasir, KasirActivity.class);
        open(R.id.produk, ProdukActivity.class);
        open(R.id.histori, HistoriActivity.class);
        open(R.id.laporan, LaporanActivity.class);
    }
}
