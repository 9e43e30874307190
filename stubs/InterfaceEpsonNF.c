/*
 * Stand-in for the printer's native library InterfaceEpsonNF.dll and the printer behind it, written
 * from the callers in InterfaceEpsonNF.java. The port is a file or device opened for appending: each
 * call writes to it a readable line naming the call and its values. LeMICR reads the cheque's MICR
 * line from the environment variable MICR.
 */
#define _GNU_SOURCE
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <qrencode.h>

static FILE *porta, *log_;

/* Logs the call (what it wrote, or its name where it wrote nothing) with its result, and returns it. */
static int registra(const char *linha, int r)
{
    if (log_) {
        fprintf(log_, "%.*s -> %d\n", (int)(r ? strlen(linha) : strcspn(linha, " ")), linha, r);
        fflush(log_);
    }
    return r;
}

/* Writes a line to the port, then tam raw bytes when given; 0 and nothing written without a port. */
static int escreve_bytes(const char *bytes, int tam, const char *fmt, ...)
{
    char *linha;
    va_list ap;
    va_start(ap, fmt);
    int n = vasprintf(&linha, fmt, ap);
    va_end(ap);
    if (n < 0) return 0;
    if (porta) {
        fputs(linha, porta);
        if (tam > 0) fwrite(bytes, 1, tam, porta);
        fputc('\n', porta);
        fflush(porta);
    }
    int r = registra(linha, porta != NULL);
    free(linha);
    return r;
}
#define escreve(...) escreve_bytes(NULL, 0, __VA_ARGS__)

int ConfiguraTaxaSerial(int dwTaxa) { return registra("ConfiguraTaxaSerial", 1); }

int IniciaPorta(const char *pszPorta)
{
    if (porta) fclose(porta);
    porta = fopen(pszPorta, "a");
    return registra("IniciaPorta", porta != NULL);
}

int FechaPorta(void)
{
    int r = porta != NULL && fclose(porta) == 0;
    porta = NULL;
    return registra("FechaPorta", r);
}

int ImprimeTexto(const char *pszTexto) { return escreve("ImprimeTexto %s", pszTexto); }
int ImprimeTextoTag(const char *pszTexto) { return escreve("ImprimeTextoTag %s", pszTexto); }

int FormataTX(const char *pszTexto, int dwTipoLetra, int dwItalico, int dwSublinhado, int dwExpandido, int dwEnfatizado)
{
    return escreve("FormataTX %s %d %d %d %d %d", pszTexto, dwTipoLetra, dwItalico, dwSublinhado, dwExpandido, dwEnfatizado);
}

int AcionaGuilhotina(int dwTipoCorte) { return escreve("AcionaGuilhotina %d", dwTipoCorte); }
int ComandoTX(const char *pComando, int dwTamanho) { return escreve_bytes(pComando, dwTamanho, "ComandoTX %d ", dwTamanho); }
int Le_Status(void) { return registra("Le_Status", porta != NULL); }
int Le_Status_Gaveta(void) { return registra("Le_Status_Gaveta", porta != NULL); }

int ConfiguraCodigoBarras(int dwAltura, int dwLargura, int dwHRI, int dwFonte, int dwMargem)
{
    return escreve("ConfiguraCodigoBarras %d %d %d %d %d", dwAltura, dwLargura, dwHRI, dwFonte, dwMargem);
}

#define CODIGO_BARRAS(tipo) \
    int ImprimeCodigoBarras##tipo(const char *pszCodigo) { return escreve("ImprimeCodigoBarras" #tipo " %s", pszCodigo); }
CODIGO_BARRAS(CODABAR) CODIGO_BARRAS(CODE128) CODIGO_BARRAS(CODE39) CODIGO_BARRAS(CODE93) CODIGO_BARRAS(EAN13)
CODIGO_BARRAS(EAN8) CODIGO_BARRAS(ITF) CODIGO_BARRAS(UPCA) CODIGO_BARRAS(UPCE)

int ImprimeCodigoBarrasPDF417(int dwCorrecao, int dwAltura, int dwLargura, int dwColunas, const char *pszCodigo)
{
    return escreve("ImprimeCodigoBarrasPDF417 %d %d %d %d %s", dwCorrecao, dwAltura, dwLargura, dwColunas, pszCodigo);
}

int ImprimeCodigoQRCODE(int dwRestauracao, int dwModulo, int dwTipo, int dwModo, int dwVersao, const char *pszCodigo)
{
    return escreve("ImprimeCodigoQRCODE restauracao=%d modulo=%d tipo=%d modo=%d versao=%d %s",
                   dwRestauracao, dwModulo, dwTipo, dwModo, dwVersao, pszCodigo);
}

static void le32(unsigned char *p, unsigned v) { p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24; }

/* A 1-bit BMP, one pixel a module, with a four-module white margin. */
int GerarQRCodeArquivo(const char *pszFileName, const char *pszDados)
{
    QRcode *q = QRcode_encodeString(pszDados, 0, QR_ECLEVEL_M, QR_MODE_8, 1);
    if (!q) return registra("GerarQRCodeArquivo", 0);
    int lado = q->width + 8, linha = (lado + 31) / 32 * 4;
    unsigned char h[62] = {'B', 'M'}, *px = calloc(lado, linha);
    le32(h + 2, sizeof h + lado * linha); le32(h + 10, sizeof h); le32(h + 14, 40);
    le32(h + 18, lado); le32(h + 22, lado); h[26] = 1; h[28] = 1; le32(h + 58, 0xffffff);
    for (int y = 0; y < lado; y++)
        for (int x = 0; x < lado; x++) {
            unsigned mx = x - 4, my = y - 4;
            if (mx >= (unsigned)q->width || my >= (unsigned)q->width || !(q->data[my * q->width + mx] & 1))
                px[(lado - 1 - y) * linha + x / 8] |= 0x80 >> (x % 8);
        }
    FILE *f = fopen(pszFileName, "wb");
    int r = f && fwrite(h, sizeof h, 1, f) == 1 && fwrite(px, linha, lado, f) == (size_t)lado;
    if (f && fclose(f)) r = 0;
    free(px);
    QRcode_free(q);
    return registra("GerarQRCodeArquivo", r);
}

int ImprimeBmpEspecial(const char *pszFileName, int dwX, int dwY, int dwAngulo)
{
    unsigned char h[26];
    FILE *f = fopen(pszFileName, "rb");
    size_t n = f ? fread(h, 1, sizeof h, f) : 0;
    if (f) fclose(f);
    if (n < sizeof h || h[0] != 'B' || h[1] != 'M') return registra("ImprimeBmpEspecial", 0);
    int largura = h[18] | h[19] << 8 | h[20] << 16 | h[21] << 24, altura = h[22] | h[23] << 8 | h[24] << 16 | h[25] << 24;
    return escreve("ImprimeBmpEspecial %s %dx%d %d %d %d", pszFileName, largura, abs(altura), dwX, dwY, dwAngulo);
}

int Habilita_Log(int dwEstado, const char *pszCaminho)
{
    if (log_) fclose(log_);
    log_ = dwEstado ? fopen(pszCaminho, "a") : NULL;
    return !dwEstado || log_ != NULL;
}

int ImprimeCheque(const char *szIndice, const char *szValor, const char *szData, const char *szPara, const char *szCidade,
                  const char *szAdicional)
{
    return escreve("ImprimeCheque %s|%s|%s|%s|%s|%s", szIndice, szValor, szData, szPara, szCidade, szAdicional);
}

int LeMICR(char *pszMICR)
{
    const char *micr = getenv("MICR");
    int r = porta != NULL && micr != NULL;
    if (r) snprintf(pszMICR, 41, "%s", micr);
    return registra("LeMICR", r);
}
