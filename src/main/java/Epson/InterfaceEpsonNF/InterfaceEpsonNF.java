/*
 * Wraps a native printer library through JNA and exposes each native function as an instance
 * method that turns Java arguments into the C-style form. String arguments become NUL-terminated
 * byte arrays in the platform default charset, while int arguments and the native int result pass
 * through unchanged. Every wrapper calls the single CLibrary.INSTANCE, which is loaded on first
 * use. The only per-object state is szMICR, which LeMICR fills from a native output buffer when
 * the call returns 1, so callers read it after calling LeMICR.
 */
package Epson.InterfaceEpsonNF;

import com.sun.jna.Library;
import com.sun.jna.Native;

public class InterfaceEpsonNF {

     /**
      * JNA maps each method here by name to an exported native function, and a byte[] parameter is
      * passed as a pointer to the array's bytes.
      */
     public interface CLibrary extends Library{
        /**
         * Initialised when the interface is first touched; if the library cannot be found or
         * loaded, that first call fails with an error instead of returning a code.
         */
        CLibrary INSTANCE = Native.loadLibrary("InterfaceEpsonNF.dll",CLibrary.class);

        int ConfiguraTaxaSerial(int dwTaxa);
        int IniciaPorta(byte[] pszPorta);
        int FechaPorta();
        int ImprimeTexto(byte[] pszTexto);
        int ImprimeTextoTag(byte[] pszTexto);
        int FormataTX(byte[] pszTexto, int dwTipoLetra, int dwItalico, int dwSublinhado, int dwExpandido, int dwEnfatizado);
        int AcionaGuilhotina(int dwTipoCorte);
        /**
         * Unlike the text methods, this takes raw bytes plus an explicit length, so no terminator
         * is added and embedded zero bytes are allowed.
         */
        int ComandoTX(byte[] pComando, int dwTamanho);
        int Le_Status();
        int Le_Status_Gaveta();
        int ConfiguraCodigoBarras(int dwAltura, int dwLargura, int dwHRI, int dwFonte, int dwMargem);
        int ImprimeCodigoBarrasCODABAR(byte[] pszCodigo);
        int ImprimeCodigoBarrasCODE128(byte[] pszCodigo);
        int ImprimeCodigoBarrasCODE39(byte[] pszCodigo);
        int ImprimeCodigoBarrasCODE93(byte[] pszCodigo);
        int ImprimeCodigoBarrasEAN13(byte[] pszCodigo);
        int ImprimeCodigoBarrasEAN8(byte[] pszCodigo);
        int ImprimeCodigoBarrasITF(byte[] pszCodigo);
        int ImprimeCodigoBarrasUPCA(byte[] pszCodigo);
        int ImprimeCodigoBarrasUPCE(byte[] pszCodigo);
        int ImprimeCodigoBarrasPDF417(int dwCorrecao, int dwAltura, int dwLargura, int dwColunas, byte[] pszCodigo);
        int ImprimeCodigoQRCODE(int dwRestauracao, int dwModulo, int dwTipo, int dwModo, int dwVersao, byte[] pszCodigo);
        int GerarQRCodeArquivo(byte[] pszFileName, byte[] pszDados);
        int ImprimeBmpEspecial(byte[] pszFileName, int dwX, int dwY, int dwAngulo);
        int Habilita_Log(int dwEstado, byte[] pszCaminho);
        int ImprimeCheque(byte[] szIndice, byte[] szValor, byte[] szData, byte[] szPara, byte[] szCidade, byte[] szAdicional);
        /**
         * The native side writes into the caller's array, so the array must be large enough for
         * its output; the wrapper below supplies 41 bytes.
         */
        int LeMICR(byte[] pszMICR);

    }
    
    public InterfaceEpsonNF()
    {
        szMICR = "";
    }
    
    /**
     * Holds the last MICR text read successfully; a failed LeMICR call leaves the previous value
     * in place.
     */
    public String szMICR = new String();
    
    /**
     * Converts a C-style buffer to a String by stopping at the first zero byte, using the default
     * charset. For example, {65, 66, 0, 67} gives "AB".
     */
    private String b2s(byte b[])
    {
        int len = 0;
        // The array must contain a zero byte, because the loop has no length bound.
        while (b[len] != 0 ) {
            len++;
        }        
        
        return new String( b, 0, len );
    }
    
    //Inicialização
    public int ConfiguraTaxaSerial(int dwTaxa)
    {
        return CLibrary.INSTANCE.ConfiguraTaxaSerial(dwTaxa);
    }
    
    public int IniciaPorta(String pszPorta)
    {
        // Appending '\0' before getBytes gives the native side a terminated string. A null
        // argument is concatenated as the text "null", not passed as a null pointer.
        return CLibrary.INSTANCE.IniciaPorta((pszPorta+'\0').getBytes());
    }

    public int FechaPorta()
    {
        return CLibrary.INSTANCE.FechaPorta();
    }
    
    //Texto
    public int ImprimeTexto(String pszTexto)
    {
        return CLibrary.INSTANCE.ImprimeTexto((pszTexto +'\0').getBytes());
    }
    
    public int ImprimeTextoTag(String pszTexto)
    {
        return CLibrary.INSTANCE.ImprimeTextoTag((pszTexto +'\0').getBytes());
    }
    
    public int FormataTX(String pszTexto, int dwTipoLetra, int dwItalico, int dwSublinhado, int dwExpandido, int dwEnfatizado)
    {
        return CLibrary.INSTANCE.FormataTX((pszTexto +'\0').getBytes(),dwTipoLetra,dwItalico,dwSublinhado,dwExpandido, dwEnfatizado);
    }
    
    //Comandos Gerais
    public int AcionaGuilhotina(int dwTipoCorte)
    {
        return CLibrary.INSTANCE.AcionaGuilhotina(dwTipoCorte);
    }
    
    /**
     * The caller must make dwTamanho no larger than pComando.length, since the native side reads
     * that many bytes from the array.
     */
    public int ComandoTX(byte[] pComando, int dwTamanho)
    {
        return CLibrary.INSTANCE.ComandoTX(pComando, dwTamanho);
    }
    
    public int Le_Status()
    {
        return CLibrary.INSTANCE.Le_Status();
    }
    
    public int Le_Status_Gaveta()
    {
        return CLibrary.INSTANCE.Le_Status_Gaveta();
    }
    
    //Código de Barras
    public int ConfiguraCodigoBarras(int dwAltura, int dwLargura, int dwHRI, int dwFonte, int dwMargem)
    {
        return CLibrary.INSTANCE.ConfiguraCodigoBarras(dwAltura,dwLargura,dwHRI,dwFonte,dwMargem);
    }
    
    public int ImprimeCodigoBarrasCODABAR(String pszCodigo)
    {
        return CLibrary.INSTANCE.ImprimeCodigoBarrasCODABAR((pszCodigo + '\0').getBytes());
    }
    
    public int ImprimeCodigoBarrasCODE128(String pszCodigo)
    {
        return CLibrary.INSTANCE.ImprimeCodigoBarrasCODE128((pszCodigo + '\0').getBytes());
    }
    
    public int ImprimeCodigoBarrasCODE39(String pszCodigo)
    {
        return CLibrary.INSTANCE.ImprimeCodigoBarrasCODE39((pszCodigo + '\0').getBytes());
    }
    
    public int ImprimeCodigoBarrasCODE93(String pszCodigo)
    {
        return CLibrary.INSTANCE.ImprimeCodigoBarrasCODE93((pszCodigo + '\0').getBytes());
    }
    
    public int ImprimeCodigoBarrasEAN13(String pszCodigo)
    {
        return CLibrary.INSTANCE.ImprimeCodigoBarrasEAN13((pszCodigo + '\0').getBytes());
    }
    
    public int ImprimeCodigoBarrasEAN8(String pszCodigo)
    {
        return CLibrary.INSTANCE.ImprimeCodigoBarrasEAN8((pszCodigo + '\0').getBytes());
    }
    
    public int ImprimeCodigoBarrasITF(String pszCodigo)
    {
        return CLibrary.INSTANCE.ImprimeCodigoBarrasITF((pszCodigo + '\0').getBytes());
    }
    
    public int ImprimeCodigoBarrasUPCA(String pszCodigo)
    {
        return CLibrary.INSTANCE.ImprimeCodigoBarrasUPCA((pszCodigo + '\0').getBytes());
    }
    
    public int ImprimeCodigoBarrasUPCE(String pszCodigo)
    {
        return CLibrary.INSTANCE.ImprimeCodigoBarrasUPCE((pszCodigo + '\0').getBytes());
    }
    
    public int ImprimeCodigoBarrasPDF417(int dwCorrecao, int dwAltura, int dwLargura, int dwColunas, String pszCodigo)
    {
        return CLibrary.INSTANCE.ImprimeCodigoBarrasPDF417(dwCorrecao, dwAltura,dwLargura,dwColunas,(pszCodigo + '\0').getBytes());
    }
    
    public int ImprimeCodigoQRCODE(int dwRestauracao, int dwModulo, int dwTipo, int dwVersao, int dwModo, String pszCodigo)
    {
        // The wrapper takes version before mode, but the native declaration takes mode before
        // version, so the two are swapped here. A caller passing (…, dwVersao=5, dwModo=2, …)
        // reaches the native function as mode 2, version 5.
        return CLibrary.INSTANCE.ImprimeCodigoQRCODE(dwRestauracao,dwModulo,dwTipo,dwModo,dwVersao,(pszCodigo + '\0').getBytes());
    }
    
    public int GerarQRCodeArquivo(String pszFileName, String pszDados)
    {
        return CLibrary.INSTANCE.GerarQRCodeArquivo((pszFileName + '\0').getBytes(),(pszDados + '\0').getBytes());
    }
    
    //Imagens
    public int ImprimeBmpEspecial(String pszFileName, int dwX, int dwY, int dwAngulo)
    {
        return CLibrary.INSTANCE.ImprimeBmpEspecial((pszFileName + '\0').getBytes(), dwX, dwY, dwAngulo);
    }
    
    //Diversos
    public int Habilita_Log(int dwEstado, String pszCaminho)
    {
        return CLibrary.INSTANCE.Habilita_Log(dwEstado,(pszCaminho + '\0').getBytes());
    }
    
    public int ImprimeCheque(String szIndice, String szValor, String szData, String szPara, String szCidade, String szAdicional)
    {
        // Each of the six strings is terminated and encoded separately, in the same order as the
        // native parameters.
        return CLibrary.INSTANCE.ImprimeCheque((szIndice + '\0').getBytes(),(szValor + '\0').getBytes(),(szData + '\0').getBytes(),(szPara + '\0').getBytes(),(szCidade + '\0').getBytes(),(szAdicional + '\0').getBytes());
    }

    public int LeMICR()
    {
        
        // Fresh zeroed buffer for each call, so b2s finds a terminator even if the native side
        // writes fewer than 41 bytes.
        byte[] pszMICR = new byte[41];
        
        int iRetorno = CLibrary.INSTANCE.LeMICR(pszMICR);
        
        // Only a return of 1 counts as success here; any other code leaves szMICR unchanged and is
        // returned to the caller as it is.
        if (iRetorno == 1)
        {
            szMICR = b2s(pszMICR);
        }
        
        return iRetorno;
    }
    
}
