/*
 * Holds one device's configuration values and its latest status values, adding them to the fields
 * of the base device class. The configuration group, from senhaForcaOperacao to spAlarmeMomento,
 * gets defaults from the four-argument constructor when id is 0, is copied field by field in
 * clonarConfiguração and is printed by toString. The status group, from modulosHabilitados to
 * statusPatola, is reached only through getters and setters, is never cloned, and is printed by
 * both toString and toStringPacoteAtualizacao. IntDef constant groups pair with string-resource
 * arrays whose positions equal the constant values, and two static helpers turn tenths into
 * one-decimal text.
 */
package br.com.lorvalia.report.model;

import androidx.annotation.IntDef;

import br.com.lorvalia.report.R;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * Each instance field added here is a primitive or a String, so Java serialization can write all
 * of them; the static dfInc, the constants and the resource arrays belong to the class and are not
 * part of an instance's serialized state.
 */
public class CraneDevice extends LorvaliaDevice implements Serializable {

    /**
     * IntDef only lets Android lint flag ints outside the listed values where the annotation is
     * applied to a field, parameter or return type; at run time these are plain ints and nothing
     * rejects other values.
     */
    @IntDef({LEITURA_INCLINACAO_EXTERNO,LEITURA_INCLINACAO_INTERNO})
    public @interface TipoLeituraInclinacao {}
    /**
     * EXTERNO is 0, the value a new device with id 0 starts with, and it selects the first entry
     * of tiposLeituraInclinacao.
     */
    public final static int LEITURA_INCLINACAO_EXTERNO = 0;
    public final static int LEITURA_INCLINACAO_INTERNO = 1;

    /**
     * Positions 0 and 1 line up with LEITURA_INCLINACAO_EXTERNO and LEITURA_INCLINACAO_INTERNO, so
     * a tipoLeituraInclinacao value can index this array to pick its string resource; reordering
     * either the constants or the entries breaks that pairing.
     */
    public final static int[] tiposLeituraInclinacao = {
            R.string.dsa_item_subtitle_tipo_leitura_inclinacao_externo,
            R.string.dsa_item_subtitle_tipo_leitura_inclinacao_interno
    };

    /**
     * The five values run from 0 to 4 with no gaps, which keeps entrada1 and entrada2 usable as
     * direct indices into tipos_entrada.
     */
    @IntDef({ENTRADA_EMERGENCIA,
            ENTRADA_TEMPO_GIRO,
            ENTRADA_TEMPO_DESBLOQUEIO,
            ENTRADA_TEMPO_BYPASS,
            ENTRADA_MONITOR_LANCA})
    public @interface Entrada {}
    /**
     * ENTRADA_EMERGENCIA (0) is entrada1's default for a new device with id 0.
     */
    public final static int ENTRADA_EMERGENCIA = 0;
    public final static int ENTRADA_TEMPO_GIRO = 1;
    public final static int ENTRADA_TEMPO_DESBLOQUEIO = 2;
    public final static int ENTRADA_TEMPO_BYPASS = 3;
    public final static int ENTRADA_MONITOR_LANCA = 4;

    /**
     * Entry order follows the ENTRADA_ constants: entrada2's default ENTRADA_TEMPO_GIRO (1)
     * selects the second resource here, and ENTRADA_MONITOR_LANCA (4) the last.
     */
    public final static int[] tipos_entrada = {
            R.string.dsa_item_subtitle_tipo_entrada_emergencia,
            R.string.dsa_item_subtitle_tipo_entrada_giro,
            R.string.dsa_item_subtitle_tipo_entrada_desbloqueio,
            R.string.dsa_item_subtitle_tipo_entrada_tempo_bypass,
            R.string.dsa_item_subtitle_tipo_entrada_monitorlanca
    };

    @IntDef({LEITURA_MOMENTO_MC,LEITURA_MOMENTO_DIF_PRESSAO,LEITURA_MOMENTO_PRESSAO_AV})
    public @interface TipoLeituraMomento {}
    public final static int LEITURA_MOMENTO_MC = 0;
    public final static int LEITURA_MOMENTO_DIF_PRESSAO = 1;
    public final static int LEITURA_MOMENTO_PRESSAO_AV = 2;


    /**
     * Three entries for the values 0 to 2 of TipoLeituraMomento; the default LEITURA_MOMENTO_MC
     * (0) maps to the first and LEITURA_MOMENTO_PRESSAO_AV (2) to the last.
     */
    public final static int[] tiposLeituraMomento = {
            R.string.item_cfg_tipo_leitura_momento_momento,
            R.string.item_cfg_tipo_leitura_momento_diferencial,
            R.string.item_cfg_tipo_leitura_momento_avanco
    };

    @IntDef({TIPO_PATOLA_APOIO,TIPO_PATOLA_PRESSAO,TIPO_PATOLA_DESABILITADO})
    public @interface TipoModuloPatola {}
    public final static int TIPO_PATOLA_APOIO = 0;
    public final static int TIPO_PATOLA_PRESSAO = 1;
    public final static int TIPO_PATOLA_DESABILITADO = 2;

    /**
     * TIPO_PATOLA_DESABILITADO is 2 and so maps to the third entry; it is also the value a new
     * device with id 0 starts with.
     */
    public final static int[] tiposModuloPatola = {
            R.string.item_cfg_tipo_modulo_patola_apoio,
            R.string.item_cfg_tipo_modulo_patola_pressao,
            R.string.item_cfg_tipo_modulo_patola_desabilitado,
    };

    @IntDef({ALARME_PATOLA_TELA,ALARME_PATOLA_TORRE, ALARME_PATOLA_BLOQUEIO})
    public @interface TipoAlarmePatola {}
    public final static int ALARME_PATOLA_TELA = 0;
    public final static int ALARME_PATOLA_TORRE = 1;
    public final static int ALARME_PATOLA_BLOQUEIO = 2;

    /**
     * Same index pairing for TipoAlarmePatola: ALARME_PATOLA_TELA (0), the default for a new
     * device, selects the first resource and ALARME_PATOLA_BLOQUEIO (2) the third.
     */
    public final static int[] tiposAlarmePatola = {
            R.string.item_cfg_tipo_alarme_patola_tela,
            R.string.item_cfg_tipo_alarme_patola_torre,
            R.string.item_cfg_tipo_alarme_patola_bloqueio,
    };

    /**
     * Pattern "00.0" pads to at least two integer digits and always shows exactly one decimal,
     * rounding half-even as DecimalFormat does by default; the decimal separator comes from the
     * default locale, which is why both helpers below replace a comma with a dot. A single static
     * instance is shared by every call.
     */
    private static DecimalFormat dfInc = new DecimalFormat("00.0");

    /**
     * Configuration group of 51 fields ending at spAlarmeMomento; the id == 0 constructor branch
     * and clonarConfiguração both handle each of them in this same declaration order, so comparing
     * the three lists shows at once whether a field was left out.
     */
    private String senhaForcaOperacao;
    private String senhaConfiguracao;

    /**
     * Hours are held as long and minutes as int, and nothing in this class keeps the minutes below
     * 60 or carries them into hours; the split is whatever the setters were given.
     */
    private long tempoLigadoHoras;
    private int tempoLigadoMinutos;
    private long tempoBypassHoras;
    private int tempoBypassMinutos;
    private boolean autoReset;

    private @Entrada int entrada1;
    private @Entrada int entrada2;

    /**
     * When set from text, spAlertaInclinacaoLateral is stored in tenths ("03.0" becomes 30), the
     * same scale inclinacaoToString prints, so the default of 30 reads back through that helper as
     * "03.0".
     */
    private int spAlertaInclinacaoLateral;
    private int spBloqueioInclinacaoLateral;
    private int spAlertaInclinacaoLongitudinal;
    private int spBloqueioInclinacaoLongitudinal;
    private @TipoLeituraInclinacao int tipoLeituraInclinacao;
    private int calInclinometroLt;
    private int calInclinometroLg;

    private int spMomento;
    private long momentoNominal;
    private long momentoNominalReduzido;
    private float correcaoMomento;
    /**
     * parametroMcA to parametroMcDHaste are long while spAnguloLanca and taraLanca are int;
     * clonarConfiguração reads each through its getter, so a type change here must be matched in
     * the getter, the setter and that copy line.
     */
    private long parametroMcA;
    private long parametroMcB;
    private long parametroMcC;
    private long parametroMcH;
    private long parametroMcDCamisa;
    private long parametroMcDHaste;
    private int spAnguloLanca;

    private @TipoLeituraMomento int tipoLeituraMomento;
    private int taraLanca;

    /**
     * tipoModuloPatola is the only configuration value that toStringPacoteAtualizacao also prints.
     */
    private @TipoModuloPatola int tipoModuloPatola;
    private @TipoAlarmePatola int tipoAlarmePatola;
    /**
     * One max and one min per suffix Pdd, Pde, Ptd and Pte, matching the four live values PDD to
     * PTE declared further down; all eight start at 0 for a new device and no ordering between min
     * and max is enforced here.
     */
    private int spMaxPressaoPdd;
    private int spMaxPressaoPde;
    private int spMaxPressaoPtd;
    private int spMaxPressaoPte;
    private int spMinPressaoPdd;
    private int spMinPressaoPde;
    private int spMinPressaoPtd;
    private int spMinPressaoPte;
    private boolean patolasDianteiras;

    private int spAlertaVento;
    private int spBloqueioVento;
    private float constanteVento;

    private boolean balancaHabilitada;
    private int spBalanca;

    private boolean inverteLgLt;
    private boolean inverteSentidoLg;
    private boolean inverteSentidoLt;

    /**
     * Held as a signed byte: the default (byte) 0xFF sets all eight bits but reads back as -1 from
     * the getter and in toString, so widening it to int needs & 0xFF to get 255.
     */
    private byte habilitaBloqueioModulos;

    /**
     * Plain byte codes for tipoEntradaMonitorLanca with no IntDef; a new device with id 0 gets
     * TIPO_ENTRADA_MONITOR_LANCA_HABILITADO (1).
     */
    public static final byte TIPO_ENTRADA_MONITOR_LANCA_DESABILITADO = 0;
    public static final byte TIPO_ENTRADA_MONITOR_LANCA_HABILITADO = 1;
    public static final byte TIPO_ENTRADA_MONITOR_LANCA_REDE = 2;
    private byte tipoEntradaMonitorLanca;
    private int spAlarmeMomento;


    /**
     * Only the inherited status is set; every configuration field stays at the Java default of 0,
     * false or null, unlike the four-argument constructor when given id 0.
     */
    public CraneDevice() {
        super();
        this.setStatus(STATUS_DESCONECTADO);
    }

    /**
     * Status is set to STATUS_DESCONECTADO for any id, but the configuration defaults are filled
     * only when id is 0; for other ids those fields keep 0, false or null until setters or
     * clonarConfiguração fill them.
     */
    public CraneDevice(long id, String nome, int versao, String macAddress) {
        super(id, nome, versao, macAddress);
        setStatus(STATUS_DESCONECTADO);
        if (id == 0){
            senhaForcaOperacao = "100";
            senhaConfiguracao = "200";
            tempoLigadoHoras = 0;
            tempoLigadoMinutos = 0;
            tempoBypassHoras = 0;
            tempoBypassMinutos = 0;
            autoReset = true;
            entrada1 = ENTRADA_EMERGENCIA;
            entrada2 = ENTRADA_TEMPO_GIRO;
            spAlertaInclinacaoLateral = 30;
            spBloqueioInclinacaoLateral = 50;
            spAlertaInclinacaoLongitudinal = 30;
            spBloqueioInclinacaoLongitudinal = 50;
            tipoLeituraInclinacao = LEITURA_INCLINACAO_EXTERNO;
            calInclinometroLt = 0;
            calInclinometroLg = 0;
            spMomento = 90;
            momentoNominal = 0;
            momentoNominalReduzido = 0;
            correcaoMomento = 1.0f;
            parametroMcA = 0;
            parametroMcB = 0;
            parametroMcC = 0;
            parametroMcH = 0;
            parametroMcDCamisa = 0;
            parametroMcDHaste = 0;
            spAnguloLanca = 0;
            tipoLeituraMomento = LEITURA_MOMENTO_MC;
            taraLanca = 0;
            tipoModuloPatola = TIPO_PATOLA_DESABILITADO;
            tipoAlarmePatola = ALARME_PATOLA_TELA;
            spMaxPressaoPdd = 0;
            spMaxPressaoPde = 0;
            spMaxPressaoPtd = 0;
            spMaxPressaoPte = 0;
            spMinPressaoPdd = 0;
            spMinPressaoPde = 0;
            spMinPressaoPtd = 0;
            spMinPressaoPte = 0;
            patolasDianteiras = false;
            spAlertaVento = 0;
            spBloqueioVento = 0;
            constanteVento = 2.4f;
            balancaHabilitada = false;
            spBalanca = 10000;
            inverteLgLt = false;
            inverteSentidoLg = false;
            inverteSentidoLt = false;
            // 0xFF is the int 255, outside byte range, so the cast is required and the stored
            // value is -1.
            habilitaBloqueioModulos = (byte) 0xFF;
            tipoEntradaMonitorLanca = TIPO_ENTRADA_MONITOR_LANCA_HABILITADO;
            spAlarmeMomento = 80;
        }
    }

    /**
     * Copies id, nome, versao, macAddress and photo through the base-class accessors, then all
     * configuration through clonarConfiguração; the inherited status and the status fields from
     * modulosHabilitados to statusPatola keep this object's values. Returns false with nothing
     * changed when modelo is null.
     */
    public boolean clonar(CraneDevice modelo) {
        if (modelo == null)
            return false;

        setId(modelo.getId());
        setNome(modelo.getNome());
        setVersao(modelo.getVersao());
        setMacAddress(modelo.getMacAddress());
        setPhoto(modelo.getPhoto());

        // modelo is already known non-null here, so this call always returns true and its result
        // can be ignored.
        clonarConfiguração(modelo);

        return true;
    }

    /**
     * Copies each of the 51 configuration fields through modelo's getters and leaves identity and
     * status fields alone, so two devices can share settings while keeping their own id and status
     * values. The two String fields end up referring to modelo's String objects, which cannot
     * change, so no copy is needed.
     */
    public boolean clonarConfiguração(CraneDevice modelo) {
        if (modelo == null)
            return false;

        senhaForcaOperacao = modelo.getSenhaForcaOperacao();
        senhaConfiguracao = modelo.getSenhaConfiguracao();
        tempoLigadoHoras = modelo.getTempoLigadoHoras();
        tempoLigadoMinutos = modelo.getTempoLigadoMinutos();
        tempoBypassHoras = modelo.getTempoBypassHoras();
        tempoBypassMinutos = modelo.getTempoBypassMinutos();
        autoReset = modelo.isAutoReset();
        entrada1 = modelo.getEntrada1();
        entrada2 = modelo.getEntrada2();
        spAlertaInclinacaoLateral = modelo.getSpAlertaInclinacaoLateral();
        spBloqueioInclinacaoLateral = modelo.getSpBloqueioInclinacaoLateral();
        spAlertaInclinacaoLongitudinal = modelo.getSpAlertaInclinacaoLongitudinal();
        spBloqueioInclinacaoLongitudinal = modelo.getSpBloqueioInclinacaoLongitudinal();
        tipoLeituraInclinacao = modelo.getTipoLeituraInclinacao();
        calInclinometroLt = modelo.getCalInclinometroLt();
        calInclinometroLg = modelo.getCalInclinometroLg();
        spMomento = modelo.getSpMomento();
        momentoNominal = modelo.getMomentoNominal();
        momentoNominalReduzido = modelo.getMomentoNominalReduzido();
        correcaoMomento = modelo.getCorrecaoMomento();
        parametroMcA = modelo.getParametroMcA();
        parametroMcB = modelo.getParametroMcB();
        parametroMcC = modelo.getParametroMcC();
        parametroMcH = modelo.getParametroMcH();
        parametroMcDCamisa = modelo.getParametroMcDCamisa();
        parametroMcDHaste = modelo.getParametroMcDHaste();
        spAnguloLanca = modelo.getSpAnguloLanca();
        tipoLeituraMomento = modelo.getTipoLeituraMomento();
        taraLanca = modelo.getTaraLanca();
        tipoModuloPatola = modelo.getTipoModuloPatola();
        tipoAlarmePatola = modelo.getTipoAlarmePatola();
        spMaxPressaoPdd = modelo.getSpMaxPressaoPdd();
        spMaxPressaoPde = modelo.getSpMaxPressaoPde();
        spMaxPressaoPtd = modelo.getSpMaxPressaoPtd();
        spMaxPressaoPte = modelo.getSpMaxPressaoPte();
        spMinPressaoPdd = modelo.getSpMinPressaoPdd();
        spMinPressaoPde = modelo.getSpMinPressaoPde();
        spMinPressaoPtd = modelo.getSpMinPressaoPtd();
        spMinPressaoPte = modelo.getSpMinPressaoPte();
        patolasDianteiras = modelo.isPatolasDianteiras();
        spAlertaVento = modelo.getSpAlertaVento();
        spBloqueioVento = modelo.getSpBloqueioVento();
        constanteVento = modelo.getConstanteVento();
        balancaHabilitada = modelo.isBalancaHabilitada();
        spBalanca = modelo.getSpBalanca();
        inverteLgLt = modelo.isInverteLgLt();
        inverteSentidoLg = modelo.isInverteSentidoLg();
        inverteSentidoLt = modelo.isInverteSentidoLt();
        habilitaBloqueioModulos = modelo.getHabilitaBloqueioModulos();
        tipoEntradaMonitorLanca = modelo.getTipoEntradaMonitorLanca();
        spAlarmeMomento = modelo.getSpAlarmeMomento();
        return true;
    }

    //Variáveis de configuração acima;
    //ATENÇÃO: Deve ser alterado o toString(), clonar() e os métodos de serialização

    private int modulosHabilitados;
    /**
     * Status group, together with modulosHabilitados above: no constructor sets these, so each
     * reads 0 until its setter runs, and neither clonar nor clonarConfiguração copies them.
     */
    private int inclinacaoLg;
    private int inclinacaoLt;
    private int porcentagemMc;
    private int statusEntradadExternas;
    private int statusSistema;

    private int PDD; // Pressão Dianteira Direita
    private int PDE; // Pressão Dianteira Esquerda
    private int PTD; // Pressão Traseira Direita
    private int PTE; // Pressão Traseira Esquerda

    private int peso;
    private int bateriaBalanca;

    private int velocidadeVento;
    private int bateriaAnemometro;

    private int statusPatola;

    /**
     * Treats valor as tenths: 53 becomes 5.3 and dfInc gives "05.3", -7 gives "-00.7" and 1234
     * gives "123.4". Under a default locale with a comma separator the text would be "05,3", and
     * the replace turns it into "05.3" so the result does not depend on the locale. The %s format
     * returns that text unchanged.
     */
    public static String inclinacaoToString (int valor) {
        return String.format("%s", dfInc.format((float)valor * 0.1).replace(",", "."));
    }
    /**
     * Same conversion with " G" appended, for example 125 gives "12.5 G" and 5 gives "00.5 G".
     */
    public static String inclinacaoGToString (int valor) {
        return String.format("%s G", dfInc.format((float)valor * 0.1).replace(",", "."));
    }

    /**
     * Prints all 51 configuration fields and all 15 status fields but no base-class field such as
     * id or macAddress; the order differs from declaration, with the inverte flags placed after
     * calInclinometroLg and spAlarmeMomento right after spMomento.
     */
    @Override
    public String toString() {
        return "CraneDevice{" +
                "senhaForcaOperacao='" + senhaForcaOperacao + '\'' +
                ", senhaConfiguracao='" + senhaConfiguracao + '\'' +
                ", tempoLigadoHoras=" + tempoLigadoHoras +
                ", tempoLigadoMinutos=" + tempoLigadoMinutos +
                ", tempoBypassHoras=" + tempoBypassHoras +
                ", tempoBypassMinutos=" + tempoBypassMinutos +
                ", autoReset=" + autoReset +
                ", entrada1=" + entrada1 +
                ", entrada2=" + entrada2 +
                ", spAlertaInclinacaoLateral=" + spAlertaInclinacaoLateral +
                ", spBloqueioInclinacaoLateral=" + spBloqueioInclinacaoLateral +
                ", spAlertaInclinacaoLongitudinal=" + spAlertaInclinacaoLongitudinal +
                ", spBloqueioInclinacaoLongitudinal=" + spBloqueioInclinacaoLongitudinal +
                ", tipoLeituraInclinacao=" + tipoLeituraInclinacao +
                ", calInclinometroLt=" + calInclinometroLt +
                ", calInclinometroLg=" + calInclinometroLg +
                ", inverteLgLt=" + inverteLgLt +
                ", inverteSentidoLg=" + inverteSentidoLg +
                ", inverteSentidoLt=" + inverteSentidoLt +
                ", spMomento=" + spMomento +
                ", spAlarmeMomento=" + spAlarmeMomento +
                ", momentoNominal=" + momentoNominal +
                ", momentoNominalReduzido=" + momentoNominalReduzido +
                ", correcaoMomento=" + correcaoMomento +
                ", parametroMcA=" + parametroMcA +
                ", parametroMcB=" + parametroMcB +
                ", parametroMcC=" + parametroMcC +
                ", parametroMcH=" + parametroMcH +
                ", parametroMcDCamisa=" + parametroMcDCamisa +
                ", parametroMcDHaste=" + parametroMcDHaste +
                ", spAnguloLanca=" + spAnguloLanca +
                ", tipoLeituraMomento=" + tipoLeituraMomento +
                ", taraLanca=" + taraLanca +
                ", tipoModuloPatola=" + tipoModuloPatola +
                ", tipoAlarmePatola=" + tipoAlarmePatola +
                ", spMaxPressaoPdd=" + spMaxPressaoPdd +
                ", spMaxPressaoPde=" + spMaxPressaoPde +
                ", spMaxPressaoPtd=" + spMaxPressaoPtd +
                ", spMaxPressaoPte=" + spMaxPressaoPte +
                ", spMinPressaoPdd=" + spMinPressaoPdd +
                ", spMinPressaoPde=" + spMinPressaoPde +
                ", spMinPressaoPtd=" + spMinPressaoPtd +
                ", spMinPressaoPte=" + spMinPressaoPte +
                ", patolasDianteiras=" + patolasDianteiras +
                ", spAlertaVento=" + spAlertaVento +
                ", spBloqueioVento=" + spBloqueioVento +
                ", constanteVento=" + constanteVento +
                ", balancaHabilitada=" + balancaHabilitada +
                ", spBalanca=" + spBalanca +
                ", modulosHabilitados=" + modulosHabilitados +
                ", inclinacaoLg=" + inclinacaoLg +
                ", inclinacaoLt=" + inclinacaoLt +
                ", porcentagemMc=" + porcentagemMc +
                ", statusEntradadExternas=" + statusEntradadExternas +
                ", statusSistema=" + statusSistema +
                ", PDD=" + PDD +
                ", PDE=" + PDE +
                ", PTD=" + PTD +
                ", PTE=" + PTE +
                ", peso=" + peso +
                ", bateriaBalanca=" + bateriaBalanca +
                ", velocidadeVento=" + velocidadeVento +
                ", bateriaAnemometro=" + bateriaAnemometro +
                ", statusPatola=" + statusPatola +
                ", habilitaBloqueioModulos=" + habilitaBloqueioModulos +
                ", tipoEntradaMonitorLanca=" + tipoEntradaMonitorLanca +
                '}';
    }

    /**
     * Prints only the 15 status fields plus tipoModuloPatola, which sits between bateriaAnemometro
     * and statusPatola; every other configuration value is left out.
     */
    public String toStringPacoteAtualizacao() {
        return "CraneDevice{ " +
                "modulosHabilitados=" + modulosHabilitados +
                ", inclinacaoLg=" + inclinacaoLg +
                ", inclinacaoLt=" + inclinacaoLt +
                ", porcentagemMc=" + porcentagemMc +
                ", statusEntradadExternas=" + statusEntradadExternas +
                ", statusSistema=" + statusSistema +
                ", PDD=" + PDD +
                ", PDE=" + PDE +
                ", PTD=" + PTD +
                ", PTE=" + PTE +
                ", peso=" + peso +
                ", bateriaBalanca=" + bateriaBalanca +
                ", velocidadeVento=" + velocidadeVento +
                ", bateriaAnemometro=" + bateriaAnemometro +
                ", tipoModuloPatola=" + tipoModuloPatola +
                ", statusPatola=" + statusPatola +
                '}';
    }

    public String getSenhaForcaOperacao() {
        return senhaForcaOperacao;
    }

    public void setSenhaForcaOperacao(String senhaForcaOperacao) {
        this.senhaForcaOperacao = senhaForcaOperacao;
    }

    public String getSenhaConfiguracao() {
        return senhaConfiguracao;
    }

    public void setSenhaConfiguracao(String senhaConfiguracao) {
        this.senhaConfiguracao = senhaConfiguracao;
    }

    public long getTempoLigadoHoras() {
        return tempoLigadoHoras;
    }

    public void setTempoLigadoHoras(long tempoLigadoHoras) {
        this.tempoLigadoHoras = tempoLigadoHoras;
    }

    public int getTempoLigadoMinutos() {
        return tempoLigadoMinutos;
    }

    public void setTempoLigadoMinutos(int tempoLigadoMinutos) {
        this.tempoLigadoMinutos = tempoLigadoMinutos;
    }

    public long getTempoBypassHoras() {
        return tempoBypassHoras;
    }

    public void setTempoBypassHoras(long tempoBypassHoras) {
        this.tempoBypassHoras = tempoBypassHoras;
    }

    public int getTempoBypassMinutos() {
        return tempoBypassMinutos;
    }

    public void setTempoBypassMinutos(int tempoBypassMinutos) {
        this.tempoBypassMinutos = tempoBypassMinutos;
    }

    /**
     * True for a new device built with id 0, false after the no-argument constructor.
     */
    public boolean isAutoReset() {
        return autoReset;
    }

    public void setAutoReset(boolean autoReset) {
        this.autoReset = autoReset;
    }

    /**
     * Holds an ENTRADA_ value when set from those constants, and that value can then index
     * tipos_entrada directly.
     */
    public int getEntrada1() {
        return entrada1;
    }

    public void setEntrada1(@Entrada int entrada1) {
        this.entrada1 = entrada1;
    }

    public int getEntrada2() {
        return entrada2;
    }

    public void setEntrada2(@Entrada int entrada2) {
        this.entrada2 = entrada2;
    }

    public int getSpAlertaInclinacaoLateral() {
        return spAlertaInclinacaoLateral;
    }

    public void setSpAlertaInclinacaoLateral(int spAlertaInclinacaoLateral) {
        this.spAlertaInclinacaoLateral = spAlertaInclinacaoLateral;
    }

    /**
     * Parses text in the shape dfInc produces into tenths: characters at indices 0, 1 and 3 are
     * weighted 100, 10 and 1, and index 2, the separator, is skipped. For example "12.5" gives
     * 1*100 + 2*10 + 5 = 125 and "03.0" gives 30. No character is checked, anything after index 3
     * is ignored, a string shorter than four characters throws ArrayIndexOutOfBoundsException and
     * null throws NullPointerException.
     */
    public void setSpAlertaInclinacaoLateral(String spAlertaInclinacaoLateral) {
        char[] cArray = spAlertaInclinacaoLateral.toCharArray();
        this.spAlertaInclinacaoLateral = 0+
                ((int) cArray[0] - '0') * 100 +
                ((int) cArray[1] - '0') * 10 +
                ((int) cArray[3] - '0');
    }

    public int getSpBloqueioInclinacaoLateral() {
        return spBloqueioInclinacaoLateral;
    }

    public void setSpBloqueioInclinacaoLateral(int spBloqueioInclinacaoLateral) {
        this.spBloqueioInclinacaoLateral = spBloqueioInclinacaoLateral;
    }

    public int getSpAlertaInclinacaoLongitudinal() {
        return spAlertaInclinacaoLongitudinal;
    }

    public void setSpAlertaInclinacaoLongitudinal(int spAlertaInclinacaoLongitudinal) {
        this.spAlertaInclinacaoLongitudinal = spAlertaInclinacaoLongitudinal;
    }

    public int getSpBloqueioInclinacaoLongitudinal() {
        return spBloqueioInclinacaoLongitudinal;
    }

    public void setSpBloqueioInclinacaoLongitudinal(int spBloqueioInclinacaoLongitudinal) {
        this.spBloqueioInclinacaoLongitudinal = spBloqueioInclinacaoLongitudinal;
    }

    public @TipoLeituraInclinacao int getTipoLeituraInclinacao() {
        return tipoLeituraInclinacao;
    }

    /**
     * Like the other int-taking tipo setters in this class, the parameter has no IntDef
     * annotation, so any int is stored as given and only the getter's return type is annotated.
     */
    public void setTipoLeituraInclinacao(int tipoLeituraInclinacao) {
        this.tipoLeituraInclinacao = tipoLeituraInclinacao;
    }

    public int getSpMomento() {
        return spMomento;
    }

    public void setSpMomento(int spMomento) {
        this.spMomento = spMomento;
    }

    public long getMomentoNominal() {
        return momentoNominal;
    }

    public void setMomentoNominal(long momentoNominal) {
        this.momentoNominal = momentoNominal;
    }

    public float getCorrecaoMomento() {
        return correcaoMomento;
    }

    public void setCorrecaoMomento(float correcaoMomento) {
        this.correcaoMomento = correcaoMomento;
    }

    public long getParametroMcA() {
        return parametroMcA;
    }

    public void setParametroMcA(long parametroMcA) {
        this.parametroMcA = parametroMcA;
    }

    public long getParametroMcB() {
        return parametroMcB;
    }

    public void setParametroMcB(long parametroMcB) {
        this.parametroMcB = parametroMcB;
    }

    public long getParametroMcC() {
        return parametroMcC;
    }

    public void setParametroMcC(long parametroMcC) {
        this.parametroMcC = parametroMcC;
    }

    public long getParametroMcH() {
        return parametroMcH;
    }

    public void setParametroMcH(long parametroMcH) {
        this.parametroMcH = parametroMcH;
    }

    public long getParametroMcDCamisa() {
        return parametroMcDCamisa;
    }

    public void setParametroMcDCamisa(long parametroMcDCamisa) {
        this.parametroMcDCamisa = parametroMcDCamisa;
    }

    public long getParametroMcDHaste() {
        return parametroMcDHaste;
    }

    public void setParametroMcDHaste(long parametroMcDHaste) {
        this.parametroMcDHaste = parametroMcDHaste;
    }

    public int getSpAnguloLanca() {
        return spAnguloLanca;
    }

    public void setSpAnguloLanca(int spAnguloLanca) {
        this.spAnguloLanca = spAnguloLanca;
    }

    public @TipoLeituraMomento int getTipoLeituraMomento() {
        return tipoLeituraMomento;
    }

    public void setTipoLeituraMomento(int tipoLeituraMomento) {
        this.tipoLeituraMomento = tipoLeituraMomento;
    }

    public @TipoModuloPatola int getTipoModuloPatola() {
        return tipoModuloPatola;
    }

    public void setTipoModuloPatola(int tipoModuloPatola) {
        this.tipoModuloPatola = tipoModuloPatola;
    }

    public @TipoAlarmePatola int getTipoAlarmePatola() {
        return tipoAlarmePatola;
    }

    public void setTipoAlarmePatola(int tipoAlarmePatola) {
        this.tipoAlarmePatola = tipoAlarmePatola;
    }

    public boolean isBalancaHabilitada() {
        return balancaHabilitada;
    }

    public void setBalancaHabilitada(boolean balancaHabilitada) {
        this.balancaHabilitada = balancaHabilitada;
    }

    public int getSpBalanca() {
        return spBalanca;
    }

    public void setSpBalanca(int spBalanca) {
        this.spBalanca = spBalanca;
    }

    public int getSpAlertaVento() {
        return spAlertaVento;
    }

    public void setSpAlertaVento(int spAlertaVento) {
        this.spAlertaVento = spAlertaVento;
    }

    public int getSpBloqueioVento() {
        return spBloqueioVento;
    }

    public float getConstanteVento() {
        return constanteVento;
    }

    public void setConstanteVento(float constanteVento) {
        this.constanteVento = constanteVento;
    }

    public void setSpBloqueioVento(int spBloqueioVento) {
        this.spBloqueioVento = spBloqueioVento;
    }

    public long getMomentoNominalReduzido() {
        return momentoNominalReduzido;
    }

    public void setMomentoNominalReduzido(long momentoNominalReduzido) {
        this.momentoNominalReduzido = momentoNominalReduzido;
    }

    public int getSpMaxPressaoPdd() {
        return spMaxPressaoPdd;
    }

    public void setSpMaxPressaoPdd(int spMaxPressaoPdd) {
        this.spMaxPressaoPdd = spMaxPressaoPdd;
    }

    public int getSpMaxPressaoPde() {
        return spMaxPressaoPde;
    }

    public void setSpMaxPressaoPde(int spMaxPressaoPde) {
        this.spMaxPressaoPde = spMaxPressaoPde;
    }

    public int getSpMaxPressaoPtd() {
        return spMaxPressaoPtd;
    }

    public void setSpMaxPressaoPtd(int spMaxPressaoPtd) {
        this.spMaxPressaoPtd = spMaxPressaoPtd;
    }

    public int getSpMaxPressaoPte() {
        return spMaxPressaoPte;
    }

    public void setSpMaxPressaoPte(int spMaxPressaoPte) {
        this.spMaxPressaoPte = spMaxPressaoPte;
    }

    public int getSpMinPressaoPdd() {
        return spMinPressaoPdd;
    }

    public void setSpMinPressaoPdd(int spMinPressaoPdd) {
        this.spMinPressaoPdd = spMinPressaoPdd;
    }

    public int getSpMinPressaoPde() {
        return spMinPressaoPde;
    }

    public void setSpMinPressaoPde(int spMinPressaoPde) {
        this.spMinPressaoPde = spMinPressaoPde;
    }

    public int getSpMinPressaoPtd() {
        return spMinPressaoPtd;
    }

    public void setSpMinPressaoPtd(int spMinPressaoPtd) {
        this.spMinPressaoPtd = spMinPressaoPtd;
    }

    public int getSpMinPressaoPte() {
        return spMinPressaoPte;
    }

    public void setSpMinPressaoPte(int spMinPressaoPte) {
        this.spMinPressaoPte = spMinPressaoPte;
    }

    /**
     * Status accessors from here to getBateriaAnemometro, plus getStatusPatola further down, touch
     * only the status group: their values are never cloned and are printed by both toString
     * variants.
     */
    public int getModulosHabilitados() {
        return modulosHabilitados;
    }

    public void setModulosHabilitados(int modulosHabilitados) {
        this.modulosHabilitados = modulosHabilitados;
    }

    public int getInclinacaoLg() {
        return inclinacaoLg;
    }

    public void setInclinacaoLg(int inclinacaoLg) {
        this.inclinacaoLg = inclinacaoLg;
    }

    public int getInclinacaoLt() {
        return inclinacaoLt;
    }

    public void setInclinacaoLt(int inclinacaoLt) {
        this.inclinacaoLt = inclinacaoLt;
    }

    public int getPorcentagemMc() {
        return porcentagemMc;
    }

    public void setPorcentagemMc(int porcentagemMc) {
        this.porcentagemMc = porcentagemMc;
    }

    public int getStatusEntradadExternas() {
        return statusEntradadExternas;
    }

    public void setStatusEntradadExternas(int statusEntradadExternas) {
        this.statusEntradadExternas = statusEntradadExternas;
    }

    public int getStatusSistema() {
        return statusSistema;
    }

    public void setStatusSistema(int statusSistema) {
        this.statusSistema = statusSistema;
    }

    /**
     * The upper-case field name carries into getPDD and setPDD, so JavaBeans introspection reports
     * the property as PDD, not pDD.
     */
    public int getPDD() {
        return PDD;
    }

    public void setPDD(int PDD) {
        this.PDD = PDD;
    }

    public int getPDE() {
        return PDE;
    }

    public void setPDE(int PDE) {
        this.PDE = PDE;
    }

    public int getPTD() {
        return PTD;
    }

    public void setPTD(int PTD) {
        this.PTD = PTD;
    }

    public int getPTE() {
        return PTE;
    }

    public void setPTE(int PTE) {
        this.PTE = PTE;
    }

    public int getPeso() {
        return peso;
    }

    public void setPeso(int peso) {
        this.peso = peso;
    }

    public int getBateriaBalanca() {
        return bateriaBalanca;
    }

    public void setBateriaBalanca(int bateriaBalanca) {
        this.bateriaBalanca = bateriaBalanca;
    }

    public int getVelocidadeVento() {
        return velocidadeVento;
    }

    public void setVelocidadeVento(int velocidadeVento) {
        this.velocidadeVento = velocidadeVento;
    }

    public int getBateriaAnemometro() {
        return bateriaAnemometro;
    }

    public void setBateriaAnemometro(int bateriaAnemometro) {
        this.bateriaAnemometro = bateriaAnemometro;
    }

    /**
     * Configuration again from here: calInclinometroLt, calInclinometroLg, taraLanca and
     * patolasDianteiras belong to the cloned group even though their accessors follow the status
     * ones.
     */
    public int getCalInclinometroLt() {
        return calInclinometroLt;
    }

    public void setCalInclinometroLt(int calInclinometroLt) {
        this.calInclinometroLt = calInclinometroLt;
    }

    public int getCalInclinometroLg() {
        return calInclinometroLg;
    }

    public void setCalInclinometroLg(int calInclinometroLg) {
        this.calInclinometroLg = calInclinometroLg;
    }

    public int getTaraLanca() {
        return taraLanca;
    }

    public void setTaraLanca(int taraLanca) {
        this.taraLanca = taraLanca;
    }

    public boolean isPatolasDianteiras() {
        return patolasDianteiras;
    }

    public void setPatolasDianteiras(boolean patolasDianteiras) {
        this.patolasDianteiras = patolasDianteiras;
    }

    /**
     * statusPatola belongs to the status group and is the last value toStringPacoteAtualizacao
     * prints.
     */
    public int getStatusPatola() {
        return statusPatola;
    }

    public void setStatusPatola(int statusPatola) {
        this.statusPatola = statusPatola;
    }

    /**
     * The three inverte flags all start false for a new device and are independent booleans;
     * nothing in this class applies them to inclinacaoLg or inclinacaoLt.
     */
    public boolean isInverteLgLt() {
        return inverteLgLt;
    }

    public void setInverteLgLt(boolean inverteLgLt) {
        this.inverteLgLt = inverteLgLt;
    }

    public boolean isInverteSentidoLg() {
        return inverteSentidoLg;
    }

    public void setInverteSentidoLg(boolean inverteSentidoLg) {
        this.inverteSentidoLg = inverteSentidoLg;
    }

    public boolean isInverteSentidoLt() {
        return inverteSentidoLt;
    }

    public void setInverteSentidoLt(boolean inverteSentidoLt) {
        this.inverteSentidoLt = inverteSentidoLt;
    }

    /**
     * Returns the raw signed byte; use getHabilitaBloqueioModulos() & 0xFF when an unsigned value
     * is needed, which turns the default -1 into 255.
     */
    public byte getHabilitaBloqueioModulos() {
        return habilitaBloqueioModulos;
    }

    public void setHabilitaBloqueioModulos(byte habilitaBloqueioModulos) {
        this.habilitaBloqueioModulos = habilitaBloqueioModulos;
    }

    public byte getTipoEntradaMonitorLanca() {
        return tipoEntradaMonitorLanca;
    }

    /**
     * Accepts any byte; the three TIPO_ENTRADA_MONITOR_LANCA_ codes are 0, 1 and 2, and the
     * default for a new device is 1.
     */
    public void setTipoEntradaMonitorLanca(byte tipoEntradaMonitorLanca) {
        this.tipoEntradaMonitorLanca = tipoEntradaMonitorLanca;
    }

    /**
     * Defaults to 80 for a new device while spMomento defaults to 90; toString prints the two side
     * by side.
     */
    public int getSpAlarmeMomento() {
        return spAlarmeMomento;
    }

    public void setSpAlarmeMomento(int spAlarmeMomento) {
        this.spAlarmeMomento = spAlarmeMomento;
    }
}
