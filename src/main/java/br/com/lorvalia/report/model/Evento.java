/*
 * Holds one event record reported by a device (hour, minute, day, month, two-digit year, a type
 * code, a raw value, the device id and a "novo" flag) and turns it into display text. The int time
 * fields are the source for the GregorianCalendar in data, which the full constructor or
 * atualizaDataGc builds and the date/time formatters read. The type code picks a string resource
 * through the static tiposEventos map and picks how the raw value is decoded. Each text method has
 * two forms: the first uses emoji arrows and a space, the second uses letters (T/F/E/D) and a " |
 * " separator. Equality and hashing use every field except id and novo.
 */
package br.com.lorvalia.report.model;

import android.content.Context;

import br.com.lorvalia.report.R;
import br.com.lorvalia.report.extras.TypesUtil;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

@SuppressWarnings("WeakerAccess")
public class Evento implements Serializable {
    /**
     * Fixed so Java serialization keeps reading stored instances as long as the class shape stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Type codes stored in tipo; every TIPO_EVENTO_ constant below has an entry in tiposEventos,
     * so each one gets a readable name.
     */
    public static final int TIPO_EVENTO_ALARME_LG = 0;
    public static final int TIPO_EVENTO_BLOQUEIO_LG = 1;
    public static final int TIPO_EVENTO_ALARME_LT = 2;
    public static final int TIPO_EVENTO_BLOQUEIO_LT = 3;
    public static final int TIPO_EVENTO_FORCA_LOCAL = 4;
    public static final int TIPO_EVENTO_FORCA_REMOTO = 5;
    public static final int TIPO_EVENTO_SAIU_FORCA = 6;
    public static final int TIPO_EVENTO_CALIBROU_INCLINACAO = 7;
    /**
     * The codes jump from 7 to 0x11; values in between have no constant and no map entry.
     */
    public static final int TIPO_EVENTO_ALARME_MC = 0x11;
    public static final int TIPO_EVENTO_BLOQUEIO_MC = 0x12;
    public static final int TIPO_EVENTO_MAXIMO_LANCA = 0x13;
    public static final int TIPO_EVENTO_SENHA_GERAL = 0x14;
    public static final int TIPO_EVENTO_SENHA_CONFIGURACAO = 0x15;
    public static final int TIPO_EVENTO_EQUIPAMENTO_LIGOU = 0x16;
    public static final int TIPO_EVENTO_ENTROU_BYPASS = 0x17;
    public static final int TIPO_EVENTO_SAIU_BYPASS = 0x18;

    public static final int TIPO_EVENTO_ALARME_ANEMOMETRO = 0x19;
    public static final int TIPO_EVENTO_BLOQUEIO_ANEMOMETRO = 0x1A;

    /**
     * For this type, valor carries one of the VALOR_EVENTO_ECOM_ codes instead of a measurement.
     */
    public static final int TIPO_EVENTO_ECOM = 0x1B;

    public static final int TIPO_EVENTO_MONITOR_LANCA = 0x1C;

    public static final int TIPO_EVENTO_PERDA_PATOLA = 0x1E;
    public static final int TIPO_EVENTO_PRESSAO_ALTA_PATOLA = 0x1F;

    public static final int TIPO_EVENTO_ENERGIZOU_FORA_BERCO = 0x20;
    public static final int TIPO_EVENTO_INICIO_BASCULAMENTO = 0x21;
    public static final int TIPO_EVENTO_FINAL_BASCULAMENTO = 0x22;

    public static final int TIPO_EVENTO_ALERTA_LG_ALTO_ENERGIZAR = 0x23;
    public static final int TIPO_EVENTO_ALERTA_LT_ALTO_ENERGIZAR = 0x24;
    public static final int TIPO_EVENTO_ALERTA_LG_ALTO_LIGADO = 0x25;
    public static final int TIPO_EVENTO_ALERTA_LT_ALTO_LIGADO = 0x26;

    public static final int TIPO_EVENTO_PTO_ACIONADA = 0x27;
    public static final int TIPO_EVENTO_PTO_DESACIONADA = 0x28;

    public static final int TIPO_EVENTO_EMERGENCIA = 0x63;

    /**
     * These codes are compared against valor, not tipo, and only when tipo is TIPO_EVENTO_ECOM, so
     * sharing 0x28 with TIPO_EVENTO_PTO_DESACIONADA causes no clash.
     */
    public static final int VALOR_EVENTO_ECOM_INCLINACAO = 0x28;
    public static final int VALOR_EVENTO_ECOM_MOMENTO = 0x29;
    public static final int VALOR_EVENTO_ECOM_ANEMOMETRO = 0x2A;
    public static final int VALOR_EVENTO_ECOM_PATOLA = 0x2B;
    public static final int VALOR_EVENTO_ECOM_BALANCA = 0x2C;
    public static final int VALOR_EVENTO_ECOM_CRGUINDASTE = 0x2D;

    /**
     * Row id; 0 after the no-argument constructor, and left out of equals and hashCode.
     */
    private long id;
    /**
     * Time parts are kept as plain ints; ano is a two-digit year that the calendar offsets by
     * 2000.
     */
    private int hora;
    private int minuto;
    private int dia;
    private int mes;
    private int ano;
    private int tipo;
    /**
     * Raw value whose meaning depends on tipo: signed tenths, a percentage, a speed, a bit mask, a
     * packed pair of bytes or an ECOM code.
     */
    private int valor;
    private String idDevice;
    /**
     * Flag carried with the record but ignored by equals and hashCode.
     */
    private boolean novo;

    /**
     * Calendar built from the int fields; null after the no-argument constructor until
     * atualizaDataGc or setData runs, and the date/time text methods read it.
     */
    private GregorianCalendar data;

    /**
     * Maps a type code to a string resource id; get returns null for a code with no entry, which
     * the type-name methods show as the error label. The map is public, static and mutable, so any
     * caller can add entries.
     */
    public static final HashMap<Integer, Integer> tiposEventos = new HashMap<>();
    static {
        tiposEventos.put(TIPO_EVENTO_ALARME_LG, R.string.ev_tipo_alarme_lg);
        tiposEventos.put(TIPO_EVENTO_BLOQUEIO_LG, R.string.ev_tipo_bloqueio_lg);
        tiposEventos.put(TIPO_EVENTO_ALARME_LT, R.string.ev_tipo_alarme_lt);
        tiposEventos.put(TIPO_EVENTO_BLOQUEIO_LT, R.string.ev_tipo_bloqueio_lt);
        tiposEventos.put(TIPO_EVENTO_ALARME_MC, R.string.ev_tipo_alarme_mc);
        tiposEventos.put(TIPO_EVENTO_BLOQUEIO_MC, R.string.ev_tipo_bloqueio_mc);
        tiposEventos.put(TIPO_EVENTO_EMERGENCIA, R.string.ev_tipo_emergencia);
        tiposEventos.put(TIPO_EVENTO_PERDA_PATOLA, R.string.ev_tipo_perda_patola);
        tiposEventos.put(TIPO_EVENTO_PRESSAO_ALTA_PATOLA, R.string.ev_tipo_pressao_patola);
        tiposEventos.put(TIPO_EVENTO_FORCA_LOCAL, R.string.ev_tipo_operacao_forcada_local);
        tiposEventos.put(TIPO_EVENTO_FORCA_REMOTO, R.string.ev_tipo_operacao_forcada_remoto);
        tiposEventos.put(TIPO_EVENTO_SAIU_FORCA, R.string.ev_tipo_saiu_forca);
        tiposEventos.put(TIPO_EVENTO_CALIBROU_INCLINACAO, R.string.ev_tipo_calibrou_inclinacao);
        tiposEventos.put(TIPO_EVENTO_MAXIMO_LANCA, R.string.ev_tipo_maximo_lanca);
        tiposEventos.put(TIPO_EVENTO_SENHA_GERAL, R.string.ev_tipo_senha_geral);
        tiposEventos.put(TIPO_EVENTO_SENHA_CONFIGURACAO, R.string.ev_tipo_senha_configuracao);
        tiposEventos.put(TIPO_EVENTO_EQUIPAMENTO_LIGOU, R.string.ev_tipo_equipamento_ligado);
        tiposEventos.put(TIPO_EVENTO_ENTROU_BYPASS, R.string.ev_tipo_entrou_bypass);
        tiposEventos.put(TIPO_EVENTO_SAIU_BYPASS, R.string.ev_tipo_saiu_bypass);
        tiposEventos.put(TIPO_EVENTO_ALARME_ANEMOMETRO, R.string.ev_tipo_alarme_anemometro);
        tiposEventos.put(TIPO_EVENTO_BLOQUEIO_ANEMOMETRO, R.string.ev_tipo_bloqueio_anemometro);
        tiposEventos.put(TIPO_EVENTO_ECOM, R.string.ev_tipo_erro_comunicacao);
        tiposEventos.put(TIPO_EVENTO_ENERGIZOU_FORA_BERCO, R.string.ev_tipo_energizou_fora_berco);
        tiposEventos.put(TIPO_EVENTO_INICIO_BASCULAMENTO, R.string.ev_tipo_inicio_basculamento);
        tiposEventos.put(TIPO_EVENTO_FINAL_BASCULAMENTO, R.string.ev_tipo_fim_basculamento);
        tiposEventos.put(TIPO_EVENTO_MONITOR_LANCA, R.string.ev_tipo_monitor_lanca);
        tiposEventos.put(TIPO_EVENTO_ALERTA_LG_ALTO_ENERGIZAR, R.string.ev_tipo_monitor_alerta_lg_energizar);
        tiposEventos.put(TIPO_EVENTO_ALERTA_LT_ALTO_ENERGIZAR, R.string.ev_tipo_monitor_alerta_lt_energizar);
        tiposEventos.put(TIPO_EVENTO_ALERTA_LG_ALTO_LIGADO, R.string.ev_tipo_monitor_alerta_lg_ligado);
        tiposEventos.put(TIPO_EVENTO_ALERTA_LT_ALTO_LIGADO, R.string.ev_tipo_monitor_alerta_lt_ligado);
        tiposEventos.put(TIPO_EVENTO_PTO_ACIONADA, R.string.ev_tipo_pto_acionada);
        tiposEventos.put(TIPO_EVENTO_PTO_DESACIONADA, R.string.ev_tipo_pto_desacionada);

    }

    private final String dateFormat = "dd/MM/yyyy";
    private final String hourFormat = "HH:mm";
    /**
     * Each event gets its own formatters, so no SimpleDateFormat is shared between Evento objects;
     * Locale.US fixes the digits used.
     */
    private DateFormat df = new SimpleDateFormat(dateFormat, Locale.US);
    private DateFormat hf = new SimpleDateFormat(hourFormat, Locale.US);
    /**
     * Pattern "00.0" always prints at least two integer digits and one decimal: 0.7 becomes
     * "00.7", 12.5 becomes "12.5".
     */
    private DecimalFormat dfInc = new DecimalFormat("00.0");
    /**
     * Code points that match the arrow escapes written inline in getValorEventoString;
     * getEmojiByUnicode can turn them into Strings.
     */
    private int arrowRight = 0x27a1;
    private int arrowLeft = 0x2B05;
    private int arrowUp = 0x2B06;
    private int arrowDown = 0x2B07;



    /**
     * Leaves every other field at its default, including null idDevice and null data, so equals,
     * hashCode and the date text need those set first.
     */
    public Evento() {
        id = 0;
    }

    public Evento(long id, int hora, int minuto, int dia, int mes, int ano, int tipo, int valor, String idDevice, boolean novo) {
        this.id = id;
        this.hora = hora;
        this.minuto = minuto;
        this.dia = dia;
        this.mes = mes;
        this.ano = ano;
        this.tipo = tipo;
        this.valor = valor;
        this.novo = novo;
        this.idDevice = idDevice;
        // Month is 1-based in mes and 0-based in GregorianCalendar: ano 23, mes 5, dia 10 gives
        // year 2023, month index 4, day 10.
        this.data = new GregorianCalendar(ano + 2000, mes - 1, dia, hora, minuto);


    }


    /**
     * Looks the type up in tiposEventos and prefixes the "evento" label; an unmapped code yields
     * the label followed by the "erro" string instead of throwing.
     */
    public String getTipoEventoString(Context ctx) {
        String s;
        if(tiposEventos.get(tipo)!=null){
            s = String.format("%s %s", ctx.getString(R.string.evento), ctx.getString(tiposEventos.get(tipo)));
        } else {
            s = String.format("%s %s", ctx.getString(R.string.evento), ctx.getString(R.string.erro));
        }
        return s;
    }
    /**
     * Same lookup as getTipoEventoString but returns only the type name, or the "erro" string for
     * an unmapped code.
     */
    public String getTipoEventoString2(Context ctx) {
        String s;
        if(tiposEventos.get(tipo)!=null){
            s = String.format("%s", ctx.getString(tiposEventos.get(tipo)));
        } else {
            s = String.format("%s", ctx.getString(R.string.erro));
        }
        return s;
    }

    public String getDataHoraString(Context ctx) {
        // Only upper bounds are checked; an out-of-range field returns the raw numbers marked
        // "(ERRO)" without touching data. The check reads the int fields while the normal text
        // comes from data, so both must agree.
        if ((dia> 31) || (mes>12) || (ano>99) ||
            (hora>23) || (minuto>59)) {
            return String.format("(ERRO) Data: %d/%d/%d Hora: %d:%d", dia, mes, ano, hora, minuto);
        }
        // Requires data to be non-null; with dia 10, mes 5, ano 23, hora 8, minuto 4 it prints the
        // two labels around "10/05/2023" and "08:04".
        return String.format("%s %s %s %s", ctx.getString(R.string.data), df.format(data.getTime()),
                ctx.getString(R.string.hora), hf.format(data.getTime()));
    }

    public String getDataHoraString2(Context ctx) {
        // Same bounds check as getDataHoraString, with a shorter error text.
        if ((dia> 31) || (mes>12) || (ano>99) ||
                (hora>23) || (minuto>59)) {
            return String.format("(ERRO) %d/%d/%d - %d:%d", dia, mes, ano, hora, minuto);
        }
        // Label-free form: "10/05/2023 - 08:04" for the same example.
        return String.format("%s - %s", df.format(data.getTime()), hf.format(data.getTime()));
    }

    /**
     * Picks a decoding of valor from tipo and returns labelled text; types without a branch, and
     * branches that find nothing to show, return an empty string.
     */
    public String getValorEventoString(Context ctx) {
        String s = "";
        if(tipo==TIPO_EVENTO_ALARME_LG || tipo==TIPO_EVENTO_BLOQUEIO_LG || tipo==TIPO_EVENTO_ALERTA_LG_ALTO_ENERGIZAR || tipo==TIPO_EVENTO_ALERTA_LG_ALTO_LIGADO) {
            // verifica up ou down
            if (valor < 0) {
                // valor holds signed tenths and the sign becomes an arrow: valor -35 gives -35 *
                // 0.1 * -1 = 3.5, printed as "03.5G" with the escape matching arrowDown; positive
                // uses arrowUp, zero has no arrow.
                s = String.format("%s %sG %s", ctx.getString(R.string.valor), dfInc.format(valor * 0.1F * (-1.0F)), "\u2b07\ufe0f");
            } else if (valor > 0) {
                s = String.format("%s %sG %s", ctx.getString(R.string.valor), dfInc.format(valor * 0.1F), "\u2b06\ufe0f");
            } else {
                s = String.format("%s %sG", ctx.getString(R.string.valor), dfInc.format(valor * 0.1F));
            }
            return s;
        } else if(tipo==TIPO_EVENTO_ALARME_LT || tipo==TIPO_EVENTO_BLOQUEIO_LT || tipo==TIPO_EVENTO_ALERTA_LT_ALTO_ENERGIZAR || tipo==TIPO_EVENTO_ALERTA_LT_ALTO_LIGADO) {
            // verifica esquerda ou direita
            if (valor < 0) {
                // Lateral reading: negative gets the escape matching arrowLeft, positive the one
                // matching arrowRight, with the magnitude formatted as above.
                s =  String.format("%s %sG %s", ctx.getString(R.string.valor), dfInc.format(valor * 0.1F * (-1.0F)), "\u2b05\ufe0f");
            } else if (valor > 0) {
                s =  String.format("%s %sG %s", ctx.getString(R.string.valor), dfInc.format(valor * 0.1F), "\u27a1\ufe0f");
            } else {
                s =  String.format("%s %sG", ctx.getString(R.string.valor), dfInc.format(valor * 0.1F));
            }
            return s;
        } else if (tipo == TIPO_EVENTO_MAXIMO_LANCA) {
            // Same tenths scaling but no sign marker, so a negative valor prints with its minus
            // sign.
            s =  String.format("%s %sG", ctx.getString(R.string.valor), dfInc.format(valor*0.1F));
            return s;
        } else if(tipo==TIPO_EVENTO_ALARME_MC || tipo==TIPO_EVENTO_BLOQUEIO_MC) {
            // The percent sign is appended after format so it needs no "%%" escape: valor 85 gives
            // the label then "85%".
            s =  String.format("%s %s",
                    ctx.getString(R.string.valor), String.valueOf(valor)) + "%";
            return s;
        } else if(tipo==TIPO_EVENTO_ALARME_ANEMOMETRO || tipo==TIPO_EVENTO_BLOQUEIO_ANEMOMETRO){
            // valor is printed as a whole number with the Km/h unit, no scaling.
            s = String.format("%s %sKm/h", ctx.getString(R.string.valor),valor);
            return s;
        } else if(tipo==TIPO_EVENTO_PERDA_PATOLA || tipo==TIPO_EVENTO_PRESSAO_ALTA_PATOLA){
            // Rebuilds a 16-bit mask from the two parts TypesUtil extracts from valor at indexes 0
            // and 1.
            short patolas = TypesUtil.bytesToShort(TypesUtil.separa_unsigned_int16(valor, 0), (TypesUtil.separa_unsigned_int16(valor, 1)));
            // Bits are tested from 7 down to 4 and the first set bit wins, so only one outrigger
            // string is returned; with none of them set control falls to the final empty return.
            if(TypesUtil.bitTest(patolas, 7))
                return ctx.getResources().getString(R.string.dda_PDD);
            if(TypesUtil.bitTest(patolas,6))
                return ctx.getResources().getString(R.string.dda_PDE);
            if(TypesUtil.bitTest(patolas,5))
                return ctx.getResources().getString(R.string.dda_PTD);
            if(TypesUtil.bitTest(patolas,4))
                return ctx.getResources().getString(R.string.dda_PTE);
        } else if (tipo == TIPO_EVENTO_ECOM){
            // Known ECOM codes map to an error string each; the default returns s, which is still
            // empty here.
            switch (valor) {
                case VALOR_EVENTO_ECOM_INCLINACAO:
                    return ctx.getString(R.string.ev_valor_erro_inclinometro);
                case VALOR_EVENTO_ECOM_MOMENTO:
                    return ctx.getString(R.string.ev_valor_erro_momento);
                case VALOR_EVENTO_ECOM_ANEMOMETRO:
                    return ctx.getString(R.string.ev_valor_erro_anemometro);
                case VALOR_EVENTO_ECOM_PATOLA:
                    return ctx.getString(R.string.ev_valor_erro_patola);
                case VALOR_EVENTO_ECOM_BALANCA:
                    return ctx.getString(R.string.ev_valor_erro_balanca);
                case VALOR_EVENTO_ECOM_CRGUINDASTE:
                    return ctx.getString(R.string.ev_valor_erro_crguindaste);
                default:
                    return s;
            }
        } else if(tipo==TIPO_EVENTO_ENERGIZOU_FORA_BERCO || tipo==TIPO_EVENTO_INICIO_BASCULAMENTO || tipo == TIPO_EVENTO_FINAL_BASCULAMENTO || tipo == TIPO_EVENTO_PTO_ACIONADA || tipo == TIPO_EVENTO_PTO_DESACIONADA || tipo == TIPO_EVENTO_EQUIPAMENTO_LIGOU){
            // byte 0: inclinação lateral (LT), byte 1: inclinação longitudinal (LG)
            String lt_str = "", lg_str = "";
            // Both bytes of valor go through IncSrDevice.converteVpInclinacao; the results are
            // treated as signed tenths of a degree.
            int vp_lt = IncSrDevice.converteVpInclinacao(TypesUtil.separa_unsigned_int16(valor, 0));
            int vp_lg = IncSrDevice.converteVpInclinacao(TypesUtil.separa_unsigned_int16(valor, 1));
            // Readings of 630 or 620 of either sign are not shown as angles but as the ECOM or
            // DESAB. labels.
            if(vp_lt == 630 || vp_lt==-630)
                lt_str = "LT: ECOM";
            else if(vp_lt == 620 || vp_lt==-620)
                lt_str = "LT: DESAB.";
            else {
                // vp_lt 7 gives "LT: 00.7G" plus the right-arrow escape; vp_lt -125 gives "LT:
                // 12.5G" plus the left-arrow escape.
                if (vp_lt > 0)
                    lt_str = String.format("LT: %sG%s", dfInc.format(vp_lt / 10.0), "\u27a1\ufe0f");
                if (vp_lt < 0)
                    lt_str = String.format("LT: %sG%s", dfInc.format((vp_lt * (-1)) / 10.0), "\u2b05\ufe0f");
                if (vp_lt == 0)
                    lt_str = String.format("LT: %sG", dfInc.format(vp_lt / 10.0));
            }

            if(vp_lg == 630 || vp_lg==-630)
                lg_str = "LG: ECOM";
            else if(vp_lg == 620 || vp_lg==-620)
                lg_str = "LG: DESAB.";
            else {
                // Longitudinal sign follows the same scheme with up and down escapes.
                if (vp_lg > 0)
                    lg_str = String.format("LG: %sG%s", dfInc.format(vp_lg / 10.0), "\u2b06\ufe0f");
                if (vp_lg < 0)
                    lg_str = String.format("LG: %sG%s", dfInc.format((vp_lg * (-1)) / 10.0), "\u2b07\ufe0f");
                if (vp_lg == 0)
                    lg_str = String.format("LG: %sG", dfInc.format(vp_lg / 10.0));
            }
            // For the end-of-tipping event the pair is prefixed with "MAX"; every other type in
            // this branch gets the bare pair joined by a space.
            if(this.tipo == TIPO_EVENTO_FINAL_BASCULAMENTO){
                return String.format("MAX %s %s", lt_str, lg_str);
            }
            return String.format("%s %s", lt_str, lg_str);

        }
        // Reached by any tipo outside the branches above and by the outrigger branch when bits 7
        // to 4 are all clear.
        return "";
    }

    /**
     * Same decoding as getValorEventoString, but sign markers are letters instead of emoji and the
     * inclination pair uses " | ".
     */
    public String getValorEventoString2(Context ctx) {
        String s = "";
        if(tipo==TIPO_EVENTO_ALARME_LG || tipo==TIPO_EVENTO_BLOQUEIO_LG || tipo==TIPO_EVENTO_ALERTA_LG_ALTO_ENERGIZAR || tipo==TIPO_EVENTO_ALERTA_LG_ALTO_LIGADO) {
            // verifica up ou down
            if (valor < 0) {
                // valor -35 gives "03.5G (T)"; positive gets "(F)", zero has no marker.
                s = String.format("%s %sG %s", ctx.getString(R.string.valor), dfInc.format(valor * 0.1F * (-1.0F)), "(T)");
            } else if (valor > 0) {
                s = String.format("%s %sG %s", ctx.getString(R.string.valor), dfInc.format(valor * 0.1F), "(F)");
            } else {
                s = String.format("%s %sG", ctx.getString(R.string.valor), dfInc.format(valor * 0.1F));
            }
            return s;
        } else if(tipo==TIPO_EVENTO_ALARME_LT || tipo==TIPO_EVENTO_BLOQUEIO_LT || tipo==TIPO_EVENTO_ALERTA_LT_ALTO_ENERGIZAR || tipo==TIPO_EVENTO_ALERTA_LT_ALTO_LIGADO) {
            // verifica esquerda ou direita
            if (valor < 0) {
                // Lateral markers: "(E)" for negative, "(D)" for positive.
                s =  String.format("%s %sG %s", ctx.getString(R.string.valor), dfInc.format(valor * 0.1F * (-1.0F)), "(E)");
            } else if (valor > 0) {
                s =  String.format("%s %sG %s", ctx.getString(R.string.valor), dfInc.format(valor * 0.1F), "(D)");
            } else {
                s =  String.format("%s %sG", ctx.getString(R.string.valor), dfInc.format(valor * 0.1F));
            }
            return s;
        } else if (tipo == TIPO_EVENTO_MAXIMO_LANCA) {
            // Same as the first variant: tenths with no marker.
            s =  String.format("%s %sG", ctx.getString(R.string.valor), dfInc.format(valor*0.1F));
            return s;
        } else if(tipo==TIPO_EVENTO_ALARME_MC || tipo==TIPO_EVENTO_BLOQUEIO_MC || tipo==TIPO_EVENTO_ALARME_ANEMOMETRO || tipo==TIPO_EVENTO_BLOQUEIO_ANEMOMETRO) {
            // getValorEventoString already gives these two in plain text.
            return getValorEventoString(ctx);
        } else if(tipo==TIPO_EVENTO_PERDA_PATOLA || tipo==TIPO_EVENTO_PRESSAO_ALTA_PATOLA){
            // Same mask build and bit priority as getValorEventoString; no set bit falls to the
            // final empty return.
            short patolas = TypesUtil.bytesToShort(TypesUtil.separa_unsigned_int16(valor, 0), (TypesUtil.separa_unsigned_int16(valor, 1)));
            if(TypesUtil.bitTest(patolas, 7))
                return ctx.getResources().getString(R.string.dda_PDD);
            if(TypesUtil.bitTest(patolas,6))
                return ctx.getResources().getString(R.string.dda_PDE);
            if(TypesUtil.bitTest(patolas,5))
                return ctx.getResources().getString(R.string.dda_PTD);
            if(TypesUtil.bitTest(patolas,4))
                return ctx.getResources().getString(R.string.dda_PTE);
        } else if (tipo == TIPO_EVENTO_ECOM){
            // Unknown codes fall through to the empty string at the end.
            switch (valor) {
                case VALOR_EVENTO_ECOM_INCLINACAO:
                    return ctx.getString(R.string.ev_valor_erro_inclinometro);
                case VALOR_EVENTO_ECOM_MOMENTO:
                    return ctx.getString(R.string.ev_valor_erro_momento);
                case VALOR_EVENTO_ECOM_ANEMOMETRO:
                    return ctx.getString(R.string.ev_valor_erro_anemometro);
                case VALOR_EVENTO_ECOM_PATOLA:
                    return ctx.getString(R.string.ev_valor_erro_patola);
                case VALOR_EVENTO_ECOM_BALANCA:
                    return ctx.getString(R.string.ev_valor_erro_balanca);
                case VALOR_EVENTO_ECOM_CRGUINDASTE:
                    return ctx.getString(R.string.ev_valor_erro_crguindaste);
            }
        } else if(tipo==TIPO_EVENTO_ENERGIZOU_FORA_BERCO || tipo==TIPO_EVENTO_INICIO_BASCULAMENTO || tipo == TIPO_EVENTO_FINAL_BASCULAMENTO || tipo == TIPO_EVENTO_PTO_ACIONADA || tipo == TIPO_EVENTO_PTO_DESACIONADA || tipo == TIPO_EVENTO_EQUIPAMENTO_LIGOU){
            // byte 0: inclinação lateral (LT), byte 1: inclinação longitudinal (LG)
            String lt_str = "", lg_str = "";
            // Same byte decode and 630/620 handling as the first variant.
            int vp_lt = IncSrDevice.converteVpInclinacao(TypesUtil.separa_unsigned_int16(valor, 0));
            int vp_lg = IncSrDevice.converteVpInclinacao(TypesUtil.separa_unsigned_int16(valor, 1));
            if(vp_lt == 630 || vp_lt==-630)
                lt_str = "LT: ECOM";
            else if(vp_lt == 620 || vp_lt==-620)
                lt_str = "LT: DESAB.";
            else {
                // vp_lt -125 gives "LT: 12.5G(E)"; positive gets "(D)".
                if (vp_lt > 0)
                    lt_str = String.format("LT: %sG%s", dfInc.format(vp_lt / 10.0), "(D)");
                if (vp_lt < 0)
                    lt_str = String.format("LT: %sG%s", dfInc.format((vp_lt * (-1)) / 10.0), "(E)");
                if (vp_lt == 0)
                    lt_str = String.format("LT: %sG", dfInc.format(vp_lt / 10.0));
            }

            if(vp_lg == 630 || vp_lg==-630)
                lg_str = "LG: ECOM";
            else if(vp_lg == 620 || vp_lg==-620)
                lg_str = "LG: DESAB.";
            else {
                // vp_lg positive gets "(F)", negative "(T)".
                if (vp_lg > 0)
                    lg_str = String.format("LG: %sG%s", dfInc.format(vp_lg / 10.0), "(F)");
                if (vp_lg < 0)
                    lg_str = String.format("LG: %sG%s", dfInc.format((vp_lg * (-1)) / 10.0), "(T)");
                if (vp_lg == 0)
                    lg_str = String.format("LG: %sG", dfInc.format(vp_lg / 10.0));
            }

            // Keeps the space-separated "MAX" form even in this variant; only the other types use
            // " | ".
            if(this.tipo == TIPO_EVENTO_FINAL_BASCULAMENTO){
                return String.format("MAX %s %s", lt_str, lg_str);
            }
            return String.format("%s | %s", lt_str, lg_str);
        }
        // Also reached when an ECOM code matches no case, since that switch has no default.
        return "";
    }

    @Override
    public String toString() {
        // Lists every field, including id and novo, which equality ignores; data is left out.
        return "Evento{" +
                "id=" + id +
                ", hora=" + hora +
                ", minuto=" + minuto +
                ", dia=" + dia +
                ", mes=" + mes +
                ", ano=" + ano +
                ", tipo=" + tipo +
                ", valor=" + valor +
                ", idDevice=" + idDevice +
                ", novo=" + novo +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if(this==o) return true;
        if(!(o instanceof Evento)) return false;
        Evento e = (Evento) o;
        // Two events are equal when time, type, value and device id all match; id and novo are
        // ignored, so the same reading stored twice under different ids compares equal. Both
        // idDevice values must be non-null, since compareTo is called on one with the other as
        // argument.
        return e.getHora() == hora && e.getMinuto() == minuto &&
                e.getDia() == dia && e.getMes() == mes &&
                e.getAno() == ano && e.getTipo() == tipo &&
                e.getValor() == valor && e.getIdDevice().compareTo(this.idDevice) == 0;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, folded with multiplier 31, so equal events hash alike;
        // idDevice must be non-null here too.
        int result = hora;
        result = 31 * result + minuto;
        result = 31 * result + dia;
        result = 31 * result + mes;
        result = 31 * result + ano;
        result = 31 * result + tipo;
        result = 31 * result + valor;
        result = 31 * result + idDevice.hashCode();
        return result;
    }

    public String getEmojiByUnicode(int unicode){
        // Character.toChars yields two chars for a code point above 0xFFFF, so the result is
        // correct for emoji outside the basic plane as well.
        return new String(Character.toChars(unicode));
    }

    public void atualizaDataGc(){
        // Setters for the time fields do not touch data, so this must run after changing them, or
        // the date text will show the old time while the bounds check reads the new fields.
        data = new GregorianCalendar(ano + 2000, mes - 1, dia, hora, minuto);
    }

    public int getValor() {
        return valor;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getHora() {
        return hora;
    }

    /**
     * Changes only the int field; data keeps the earlier time until atualizaDataGc runs.
     */
    public void setHora(int hora) {
        this.hora = hora;
    }

    public int getMinuto() {
        return minuto;
    }

    public void setMinuto(int minuto) {
        this.minuto = minuto;
    }

    public int getDia() {
        return dia;
    }

    public void setDia(int dia) {
        this.dia = dia;
    }

    public int getMes() {
        return mes;
    }

    public void setMes(int mes) {
        this.mes = mes;
    }

    public int getAno() {
        return ano;
    }

    public void setAno(int ano) {
        this.ano = ano;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public String getIdDevice() {
        return idDevice;
    }

    public void setIdDevice(String idDevice) {
        this.idDevice = idDevice;
    }

    public void setValor(int valor) {
        this.valor = valor;
    }

    public boolean isNovo() {
        return novo;
    }

    public void setNovo(boolean novo) {
        this.novo = novo;
    }

    /**
     * Returns the stored calendar itself, so changes made through it alter what the date/time
     * methods print for this event.
     */
    public GregorianCalendar getData() {
        return data;
    }

    public void setData(GregorianCalendar data) {
        // Replaces the calendar without updating the int fields, which the bounds check in the
        // date methods still reads.
        this.data = data;
    }

}
