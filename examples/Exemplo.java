import Epson.InterfaceEpsonNF.InterfaceEpsonNF;

// Prints a text, a barcode and a QR code to the port named by the first argument, then cuts the paper.
public class Exemplo {
    public static void main(String[] args) {
        InterfaceEpsonNF epson = new InterfaceEpsonNF();
        System.out.println("IniciaPorta: " + epson.IniciaPorta(args[0]));
        System.out.println("ImprimeTexto: " + epson.ImprimeTexto("Cupom de exemplo"));
        System.out.println("ImprimeCodigoBarrasEAN13: " + epson.ImprimeCodigoBarrasEAN13("789012345678"));
        System.out.println("ImprimeCodigoQRCODE: " + epson.ImprimeCodigoQRCODE(1, 4, 0, 0, 1, "https://exemplo.com.br"));
        System.out.println("AcionaGuilhotina: " + epson.AcionaGuilhotina(1));
        System.out.println("FechaPorta: " + epson.FechaPorta());
    }
}
