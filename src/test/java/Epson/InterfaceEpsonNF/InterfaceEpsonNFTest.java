package Epson.InterfaceEpsonNF;

import static org.junit.jupiter.api.Assertions.*;

import com.google.zxing.*;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.*;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class InterfaceEpsonNFTest {

    @TempDir
    Path dir;
    InterfaceEpsonNF epson = new InterfaceEpsonNF();

    @BeforeEach
    void abre() {
        assertEquals(1, epson.ConfiguraTaxaSerial(9600));
        assertEquals(1, epson.IniciaPorta(dir.resolve("porta").toString()));
    }

    @AfterEach
    void fecha() {
        epson.FechaPorta();
    }

    private String porta() throws Exception {
        return Files.readString(dir.resolve("porta"));
    }

    @Test
    void semPortaAbertaAsChamadasRespondemZero() throws Exception {
        assertEquals(1, epson.FechaPorta());
        assertEquals(0, epson.FechaPorta());
        assertEquals(0, epson.ImprimeTexto("perdido"));
        assertEquals(0, epson.Le_Status());
        assertEquals(0, epson.IniciaPorta(dir.resolve("nao/existe").toString()));
        assertEquals("", porta());
    }

    @Test
    void imprimeTexto() throws Exception {
        assertEquals(1, epson.ImprimeTexto("Ola"));
        assertEquals(1, epson.ImprimeTextoTag("<b>negrito</b>"));
        assertEquals(1, epson.FormataTX("formatado", 1, 0, 1, 0, 1));
        assertEquals("ImprimeTexto Ola\nImprimeTextoTag <b>negrito</b>\nFormataTX formatado 1 0 1 0 1\n", porta());
    }

    @Test
    void cortaOPapel() throws Exception {
        assertEquals(1, epson.AcionaGuilhotina(1));
        assertEquals("AcionaGuilhotina 1\n", porta());
    }

    @Test
    void enviaComandoBrutoDoTamanhoDado() throws Exception {
        assertEquals(1, epson.ComandoTX(new byte[] {27, 0, 64, 99}, 3));
        assertEquals("ComandoTX 3 \u001b\u0000@\n", porta());
    }

    @Test
    void leStatusDaImpressoraEDaGaveta() {
        assertEquals(1, epson.Le_Status());
        assertEquals(1, epson.Le_Status_Gaveta());
    }

    @Test
    void imprimeCodigosDeBarras() throws Exception {
        assertEquals(1, epson.ConfiguraCodigoBarras(162, 3, 1, 0, 5));
        String esperado = "ConfiguraCodigoBarras 162 3 1 0 5\n";
        for (String tipo : "CODABAR CODE128 CODE39 CODE93 EAN13 EAN8 ITF UPCA UPCE".split(" ")) {
            assertEquals(1, InterfaceEpsonNF.class.getMethod("ImprimeCodigoBarras" + tipo, String.class).invoke(epson, tipo));
            esperado += "ImprimeCodigoBarras" + tipo + " " + tipo + "\n";
        }
        assertEquals(esperado, porta());
    }

    @Test
    void imprimeCodigos2DComModoEVersaoNosSeusLugares() throws Exception {
        assertEquals(1, epson.ImprimeCodigoBarrasPDF417(2, 3, 4, 5, "pdf"));
        assertEquals(1, epson.ImprimeCodigoQRCODE(1, 4, 2, 10, 0, "qr"));
        assertEquals("ImprimeCodigoBarrasPDF417 2 3 4 5 pdf\n"
                + "ImprimeCodigoQRCODE restauracao=1 modulo=4 tipo=2 modo=0 versao=10 qr\n", porta());
    }

    @Test
    void geraQRCodeEmArquivo() throws Exception {
        File bmp = dir.resolve("qr.bmp").toFile();
        assertEquals(1, epson.GerarQRCodeArquivo(bmp.getPath(), "https://exemplo.com.br/nfce?p=42"));
        BufferedImage img = ImageIO.read(bmp);
        int[] rgb = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(img.getWidth(), img.getHeight(), rgb)));
        assertEquals("https://exemplo.com.br/nfce?p=42",
                new QRCodeReader().decode(bitmap, Map.of(DecodeHintType.PURE_BARCODE, true)).getText());
        assertEquals(0, epson.GerarQRCodeArquivo(bmp.getPath(), ""));
    }

    @Test
    void imprimeBmp() throws Exception {
        File bmp = dir.resolve("img.bmp").toFile();
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "bmp", bmp);
        assertEquals(1, epson.ImprimeBmpEspecial(bmp.getPath(), 10, 20, 90));
        assertEquals(0, epson.ImprimeBmpEspecial(dir.resolve("falta.bmp").toString(), 0, 0, 0));
        assertEquals("ImprimeBmpEspecial " + bmp.getPath() + " 30x20 10 20 90\n", porta());
    }

    @Test
    void ligaEDesligaOLog() throws Exception {
        Path log = dir.resolve("log");
        assertEquals(1, epson.Habilita_Log(1, log.toString()));
        epson.ImprimeTexto("registrado");
        epson.Le_Status();
        assertEquals(1, epson.Habilita_Log(0, ""));
        epson.ImprimeTexto("fora do log");
        assertEquals("ImprimeTexto registrado -> 1\nLe_Status -> 1\n", Files.readString(log));
    }

    @Test
    void imprimeCheque() throws Exception {
        assertEquals(1, epson.ImprimeCheque("001", "150,00", "16/12/2026", "Fulano", "Recife", "obs"));
        assertEquals("ImprimeCheque 001|150,00|16/12/2026|Fulano|Recife|obs\n", porta());
    }

    @Test
    void leMICRSoAlteraSzMICRQuandoRespondeUm() {
        assertEquals(1, epson.LeMICR());
        assertEquals(System.getenv("MICR"), epson.szMICR);
        epson.FechaPorta();
        assertEquals(0, epson.LeMICR());
        assertEquals(System.getenv("MICR"), epson.szMICR);
    }
}
