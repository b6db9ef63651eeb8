/*
 * Shows the stored events of one collector device as a list that can be filtered by date and
 * sorted, and exports that list as a text file or as a PDF that is then opened or shared. The
 * device is chosen by the address passed in the launching intent. Events are read from the local
 * database into eventos, narrowed by the two filter calendars into eventosLista, then sorted in
 * place and redrawn. Every reload, filter or sort ends by showing a snackbar with the current
 * period and order. Broadcasts from the Bluetooth and download tasks drive the connection state,
 * and a finished download triggers a database reload. The lifecycle callbacks ask the shared
 * report service to auto-connect to the device while the screen is visible, and they stop that in
 * onStop.
 */
package br.com.lorvalia.report.activity;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import br.com.lorvalia.report.R;
import br.com.lorvalia.report.ReportApplication;
import br.com.lorvalia.report.adapter.ListaRelatorioAdapter;
import br.com.lorvalia.report.banco.BancoScript;
import br.com.lorvalia.report.extras.FileUtil;
import br.com.lorvalia.report.extras.PdfCreator;
import br.com.lorvalia.report.interfaces.RecyclerViewOnClickListenerHack;
import br.com.lorvalia.report.model.Evento;
import br.com.lorvalia.report.model.LorvaliaDevice;
import br.com.lorvalia.report.task.BleTask;
import br.com.lorvalia.report.task.DownloadEventoTask;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.itextpdf.text.DocumentException;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own date-picker listener and as the click listener for list rows. Most state is used
 * only on the main thread. compartilhar, however, reads eventosLista, the filter dates and the
 * device from a background thread while its non-cancelable progress dialog is showing.
 */
@SuppressWarnings({"ConstantConditions", "FieldCanBeLocal", "ResultOfMethodCallIgnored", "unused", "WeakerAccess"})
public class RelatorioActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, RecyclerViewOnClickListenerHack {
    // Application object that supplies the device by address and the report service; every
    // auto-connect change on this screen goes through it.
    private ReportApplication app;

    private RecyclerView mRecyclerView;
    // Replaced by a new instance on each database reload; later filter and sort results reach it
    // through setEventos and notifyDataSetChanged.
    private ListaRelatorioAdapter mlListaRelatorioAdapter;
    private List<Evento> eventos; // lista completa de eventos do coletor
    private List<Evento> eventosLista; // lista completa de eventos do coletor aplicado filtro de período

    private CoordinatorLayout cl;

    private LorvaliaDevice mLorvaliaDevice;
    // True between onStop and the next onStart; the delayed runnables posted from onCreate and
    // onStart read it before touching the menu or opening dialogs.
    private boolean viewInativa;

    // Both menu item fields stay null until onCreateOptionsMenu runs, so every path that uses them
    // depends on the menu having been created first.
    private MenuItem menuItemBleConectado;
    private MenuItem menuItemBaixarRelatorio;
    // Set when the device is seen ready or a matching connect broadcast arrives; the disconnect
    // handler only reacts while it is true, so repeated disconnect broadcasts show one snackbar.
    private boolean conectado;

    // Inclusive period bounds read by filtraRelatorio. The date pickers set the start to 00:00 and
    // the end to 23:59, while a database reload only moves the bounds outward to cover the
    // earliest and latest event.
    private GregorianCalendar dataFiltroInicio;
    private GregorianCalendar dataFiltroFinal;

    private int contDpd; // contador da chamada do DatePickerDialog
    // The values 0, 1 and 2 match the positions of the entries in tiposOrdenar, so the index
    // picked in the sort dialog is stored directly as the mode.
    private static final int ORDENAR_CRESCENTE = 0;
    private static final int ORDENAR_DECRESCENTE = 1;
    private static final int ORDENAR_TIPO = 2;
    private String[] tiposOrdenar;
    private int tipoOrdenação;
    // Kept in a field so the runnable posted back from the export thread can dismiss it.
    private MaterialDialog carregandoDialog;
    private final String TAG = "RelatorioActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relatorio);

        // The order of these entries must stay aligned with the sort constants, because the dialog
        // index is used as the mode.
        tiposOrdenar = new String[]{
                getString(R.string.tipos_ordenar_data),
                getString(R.string.tipos_ordenar_decrescente),
                getString(R.string.tipos_ordenar_tipo_evento)
        };

        app = (ReportApplication) getApplication();
        // Without a matching device the activity finishes at once, and the early return also skips
        // registering the receiver, which onDestroy checks for through the null device.
        mLorvaliaDevice = app.getLorvaliaDevice(getIntent().getStringExtra(LorvaliaDevice.EXTRA_LORVALIA_ADDRESS));
        if (mLorvaliaDevice == null) {
            finish();
            return;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(mLorvaliaDevice.getNome());
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The up arrow arrives as android.R.id.home in onOptionsItemSelected, which finishes
            // this activity.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        cl = (CoordinatorLayout) findViewById(R.id.cl_relatorio_activity);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_relatorio);
        mRecyclerView.setHasFixedSize(true); // altera a forma de desenho com base nas alterações dos dados dos eventos

        LinearLayoutManager llm = new LinearLayoutManager(this); // gerenciador
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(llm);

        Calendar calendar = Calendar.getInstance();
        // Both bounds start as the same calendar object at today's midnight; later code only
        // assigns new objects to them, never changes this one. Example: with events stamped two
        // and five days ago, the reload below moves the start to the older event and leaves the
        // end at today's midnight.
        dataFiltroInicio = dataFiltroFinal = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        tipoOrdenação = ORDENAR_DECRESCENTE; // inicial

        atualizaListaEventos(); // coloca eventos NÃO modificados no mRecyclerView
        // Applies the newest-first mode set above; it needs eventosLista and the adapter that the
        // reload on the previous line creates.
        ordenarLista();

        android.support.design.widget.FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts true so that below Android 6.0, where this permission is granted at
                // install, the share dialog opens directly. On newer versions a missing permission
                // sends a request instead and no dialog appears, so the user taps again after
                // granting.
                boolean wrExternalStotageAccept = true;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // marshmellow 6.0 -> M --- Android 5.0 -> Lollipop ---
                    // verificar permissão de gravação na external storage
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        wrExternalStotageAccept = false;
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE);
                    }
                }

                if (wrExternalStotageAccept) {
                    new MaterialDialog.Builder(RelatorioActivity.this)
                            .title(R.string.alert_dialog_title_share)
                            .backgroundColor(ContextCompat.getColor(RelatorioActivity.this, R.color.md_background_color))
                            .items(R.array.dialog_share_relatorio)
                            .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                    compartilhar(which);
                                    return true;
                                }
                            })
                            .positiveText(R.string.alert_dialog_ok)
                            .negativeText(R.string.alert_dialog_cancelar)
                            .show();
                }
            }
        });

        // The 500 ms delay gives the options menu, which sets both menu item fields, time to be
        // created. If the device is already ready, the download item is enabled, the connected
        // icon shown and an immediate download offered.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if ((!viewInativa) && (mLorvaliaDevice.getStatus() == LorvaliaDevice.STATUS_PRONTO)) { // dispositivo conectado
                    conectado = true;
                    menuItemBaixarRelatorio.setEnabled(true);
                    menuItemBleConectado.setVisible(true);

                    new MaterialDialog.Builder(RelatorioActivity.this)
                            .title(R.string.relatorio)
                            .backgroundColor(ContextCompat.getColor(RelatorioActivity.this, R.color.md_background_color))
                            .content(R.string.ra_ad_content_desejarealizardownload)
                            .positiveText(R.string.alert_dialog_sim)
                            .negativeText(R.string.alert_dialog_nao)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) { // baixar eventos
                                    // The result is not read here; updateCraneTask reloads the
                                    // list when the task's finish action is broadcast.
                                    new DownloadEventoTask(RelatorioActivity.this).execute(mLorvaliaDevice);
                                }
                            })
                            .show();
                }
            }
        }, 500);

        // Registered here and unregistered in onDestroy, so broadcasts keep arriving while the
        // activity is stopped but not yet destroyed.
        registerReceiver(updateCraneTask, updateIntentFilter());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_STORAGE) { // request code, value 1, provided to requestPermission()
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) { // user granted, kind of hacky to use the first index
                Log.d(TAG, "storage permission ok");
            } else { // user denied
                // Declining again leaves the permission missing, so the next tap on the share
                // button requests it once more. The positive button repeats the request with the
                // same code and comes back into this method.
                new MaterialDialog.Builder(RelatorioActivity.this)
                        .title(R.string.erro)
                        .content(R.string.alert_dialog_permission_storage_content)
                        .backgroundColor(ContextCompat.getColor(RelatorioActivity.this, R.color.md_background_color))
                        .cancelable(false)
                        .positiveText(R.string.alert_dialog_sim)
                        .negativeText(R.string.alert_dialog_nao)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // requestPermissions exists only from API 23, so the version check
                                // is needed even inside this callback.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // marshmellow 6.0 -> M --- Android 5.0 -> Lollipop ---
                                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE);
                                }
                            }
                        })
                        .show();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        viewInativa = false;
        // As in onCreate, this touches menuItemBleConectado, which is set in onCreateOptionsMenu.
        // As there, viewInativa skips it if the activity has been stopped by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // pode atualizar a UI
                if (viewInativa) {
                    return;
                }
                // A device that is disconnected or only available is handed to the service for
                // automatic connection, and the icon stays hidden until the connect broadcast
                // shows it. A ready device marks the screen connected and shows the icon.
                if ((mLorvaliaDevice.getStatus() == LorvaliaDevice.STATUS_DESCONECTADO) || (mLorvaliaDevice.getStatus() == LorvaliaDevice.STATUS_DISPONIVEL)) {
                    app.getReportService().setAddrDesejaAutoConectar(mLorvaliaDevice.getMacAddress());
                    app.getReportService().setBuscaAutomatica(true);

                    menuItemBleConectado.setVisible(false);
                } else if (mLorvaliaDevice.getStatus() == LorvaliaDevice.STATUS_PRONTO) {
                    conectado = true;
                    menuItemBleConectado.setVisible(true);
                }
            }
        }, 1500);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // fim de vida da activity
        app.getReportService().setBuscaAutomatica(false); // sem conexão automática ao Coletor de Eventos
        app.getReportService().setAddrDesejaAutoConectar(null);

        // Set last, so a runnable still queued from onCreate or onStart does nothing once the
        // screen has stopped.
        viewInativa = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // onCreate may have finished before the device was found and the receiver registered
        if (mLorvaliaDevice == null) {
            return;
        }

        // Runs on every other destroy, including when the activity is only finishing normally.
        app.setFlagNovoEventos(mLorvaliaDevice);
        unregisterReceiver(updateCraneTask);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_relatorio, menu);
        menuItemBleConectado = menu.findItem(R.id.ic_bl_connect);
        // The icon stays hidden and downloading stays disabled until the device is confirmed ready
        // by the delayed check in onCreate or by a connect broadcast.
        menuItemBleConectado.setVisible(false);

        menuItemBaixarRelatorio = menu.findItem(R.id.action_download_relatorio);
        menuItemBaixarRelatorio.setEnabled(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_download_relatorio:
                // The item is enabled only after the device was seen ready or connected, and the
                // disconnect broadcast disables it again.
                new DownloadEventoTask(RelatorioActivity.this).execute(mLorvaliaDevice);
                return true;
            case R.id.action_filtro:
                contDpd = 0; // número de vezes que chamou o datePickerDialogLauncher
                // Opens the first of two pickers, preset to the current start. onDateSet opens the
                // second one, counting both in contDpd, which is reset above so that an abandoned
                // earlier pair cannot skip the start step.
                datePickerDialogLauncher(R.string.date_picker_dialog_title_date_start, dataFiltroInicio);
                return true;
            case R.id.action_limpar_filtro:
                // The reload widens the bounds to the earliest and latest stored event, so
                // clearing the filter shows every event again and keeps the current sort mode.
                atualizaListaEventos();
                ordenarLista();
                return true;
            case R.id.action_ordenar:

                new MaterialDialog.Builder(RelatorioActivity.this)
                        .title(R.string.alert_dialog_title_ordenar)
                        .backgroundColor(ContextCompat.getColor(RelatorioActivity.this, R.color.md_background_color))
                        .items(tiposOrdenar)
                        .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                if (which >= 0) { // alguém foi selecionado
                                    // Stored directly because indices 0, 1 and 2 equal the sort
                                    // constants.
                                    tipoOrdenação = which;
                                    ordenarLista();
                                }
                                return true;
                            }
                        })
                        .positiveText(R.string.alert_dialog_ok)
                        .show();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Shows the library's date picker with this activity as listener, preset to the given date or
    // to today when it is null. Calendar months are zero-based and are passed on unchanged, just
    // as the listener receives them back. Both calls use the same fragment tag.
    private void datePickerDialogLauncher(int idStringTitle, GregorianCalendar data) {
        if (data == null) {
            Calendar calendar = Calendar.getInstance();
            DatePickerDialog datePickerDialog;

            datePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.setTitle(getString(idStringTitle));

            datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
        } else {
            DatePickerDialog datePickerDialog;

            datePickerDialog = DatePickerDialog.newInstance(this, data.get(Calendar.YEAR),
                    data.get(Calendar.MONTH), data.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.setTitle(getString(idStringTitle));

            datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
        }
    }

    // Called once per picker. The first call (contDpd becomes 1) stores the start at 00:00 and
    // opens the end picker preset to the current end. The second (contDpd 2) stores the end at
    // 23:59, resets the counter, then filters and sorts. Example: picking day 5 and then day 9
    // keeps events from 00:00 on day 5 through 23:59 on day 9, both ends inclusive.
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        contDpd++;
        if (contDpd >= 2) { // terminou com o DatePickerDialog
            contDpd = 0;
            dataFiltroFinal = new GregorianCalendar(year, monthOfYear, dayOfMonth, 23, 59);
            filtraRelatorio();
            ordenarLista();
        } else {
            dataFiltroInicio = new GregorianCalendar(year, monthOfYear, dayOfMonth, 0, 0);
            datePickerDialogLauncher(R.string.date_picker_dialog_title_date_end, dataFiltroFinal);
        }
    }


    // The position indexes eventosLista, so it relies on the adapter showing that filtered and
    // sorted list in the same order; a null entry opens no dialog.
    @Override
    public void onClickListener(View view, int position) { // clique no RecyclerView
        // Handler para clicar em uma célula qualquer
        Evento evento = eventosLista.get(position); // evento selecionado
        if (evento != null) {
            String texto = String.format(
                    "%s\n%s\n%s",
                    evento.getTipoEventoString(RelatorioActivity.this),
                    evento.getDataHoraString(RelatorioActivity.this),
                    evento.getValorEventoString(RelatorioActivity.this)
            );

            new MaterialDialog.Builder(RelatorioActivity.this)
                    .title(evento.getTipoEventoString(RelatorioActivity.this))
                    .content(texto)
                    .backgroundColor(ContextCompat.getColor(RelatorioActivity.this, R.color.md_background_color))
                    .positiveText(R.string.alert_dialog_ok)
                    .show();
        }
    }

    // Long clicks and row menu clicks have no action on this screen.
    @Override
    public void onLongClickListener(View view, int position) { // clique no RecyclerView....

    }

    @Override
    public void onMenuItemClickListener(View view, int position, int idMenuItemClick) {

    }

    // Reloads every event of this device from the database and moves the bounds outward so the
    // start is no later than the earliest event and the end no earlier than the latest. It then
    // installs a new adapter and filters. Because the bounds only widen, the filter that follows
    // keeps all events; with no events the bounds stay as they were and the list is empty. The
    // database helper is closed only after filtering.
    private void atualizaListaEventos() {
        BancoScript bancoScript = new BancoScript(RelatorioActivity.this);

        eventos = bancoScript.buscarEventos(mLorvaliaDevice.getMacAddress());

        // ajusta os limites da lista de acordo com as datas mínima e máxima dos eventos
        for (Evento evento : eventos) {
            if (dataFiltroInicio.compareTo(evento.getData()) == 1) { // data início maior que a do evento
                dataFiltroInicio = evento.getData();
            }

            if (dataFiltroFinal.compareTo(evento.getData()) == -1) { // data fim menor que a do evento
                dataFiltroFinal = evento.getData();
            }
        }

        // A fresh adapter is first given the unfiltered list; filtraRelatorio below swaps in the
        // filtered one.
        mlListaRelatorioAdapter = new ListaRelatorioAdapter(this, eventos);
        mlListaRelatorioAdapter.setmRecyclerViewOnClickListenerHack(this);
        mRecyclerView.setAdapter(mlListaRelatorioAdapter); // inicializa com a lista sem filtro de período

        filtraRelatorio();
        bancoScript.fechar();
    }


    // Builds a new eventosLista holding, in database order, every event whose date lies between
    // the two bounds inclusive. It passes the list to the adapter and refreshes the snackbar.
    // Sorting is left to ordenarLista, which every caller runs after this.
    private void filtraRelatorio() { // filtra período de lista com base nas datas dataFiltroInicio e dataFiltroFinal e inicializa com a lista toda
        eventosLista = new ArrayList<>();

        Evento mEvento;

        for (int index = 0; index < eventos.size(); index++) {
            mEvento = eventos.get(index);
            if ((mEvento.getData().compareTo(dataFiltroInicio) >= 0) && (mEvento.getData().compareTo(dataFiltroFinal) <= 0)) {
                eventosLista.add(mEvento);
            }
        }
        mlListaRelatorioAdapter.setEventos(eventosLista); // atualiza o RecyclerViewAdapter
        updateSnackfiltro();
    }

    // Builds the status text from both bounds in day/month/year form and the name of the current
    // sort mode; an unknown mode adds no name.
    private void updateSnackfiltro() {
        DateFormat dfSnack = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String mensagem = this.getResources().getString(R.string.filtro_de) + " " + dfSnack.format(dataFiltroInicio.getTime())
                + " " + this.getResources().getString(R.string.filtro_ate) + " " + dfSnack.format(dataFiltroFinal.getTime())
                + " - " + this.getResources().getString(R.string.ordenacao) + " ";// filtro

        switch (tipoOrdenação) {
            case ORDENAR_CRESCENTE:
                mensagem = mensagem.concat(getString(R.string.tipos_ordenar_data));
                break;
            case ORDENAR_DECRESCENTE:
                mensagem = mensagem.concat(getString(R.string.tipos_ordenar_decrescente));
                break;
            case ORDENAR_TIPO:
                mensagem = mensagem.concat(getString(R.string.tipos_ordenar_tipo_evento));
                break;
            default:
                break;
        }

        // LENGTH_INDEFINITE keeps the status visible until another snackbar on the same layout
        // takes its place.
        Snackbar.make(cl, mensagem, Snackbar.LENGTH_INDEFINITE).show();// filtro
    }

    // Formats the device version, shows a non-cancelable progress dialog and builds the export on
    // a new thread. When the export is done, the thread posts the result dialog back to the UI
    // thread.
    private void compartilhar(final int which) {
        // German symbols with both separators overridden, so the output does not follow the
        // phone's locale; the pattern has no grouping, so only the dot shows. This local decf
        // hides the field of the same name.
        DecimalFormatSymbols symbol = new DecimalFormatSymbols(Locale.GERMANY);
        symbol.setDecimalSeparator('.');
        symbol.setGroupingSeparator(',');
        DecimalFormat decf = new DecimalFormat("0.0", symbol);

        // The stored version is divided by ten and printed with one decimal: 23 gives "2.3" and 5
        // gives "0.5".
        final String versao = decf.format((double) mLorvaliaDevice.getVersao() / 10);

        carregandoDialog = new MaterialDialog.Builder(RelatorioActivity.this)
                .title(R.string.alert_dialog_title_share)
                .content(R.string.alert_dialog_message_carregando)
                .backgroundColor(ContextCompat.getColor(RelatorioActivity.this, R.color.md_background_color))
                .cancelable(false)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .show();

        new Thread() {
            public void run() {
                Boolean bufferedWriterCriado;

                boolean erro = false;
                File pdfFile = null;

                // which is the index chosen in the share dialog; any other value writes nothing
                // and ends in the success dialog.
                switch (which) {
                    case 0: // TXT
                        // FileUtil holds the open writer itself, so the calls run in this order:
                        // create, append lines, close. A failed create leaves the flag false, and
                        // the else branch reports an error without writing.
                        bufferedWriterCriado = false;
                        String nomeArquivo = getString(R.string.relatorio) + " " + mLorvaliaDevice.getNome();
                        try {
                            bufferedWriterCriado = FileUtil.createBufferedWriter(nomeArquivo);
                        } catch (Exception e) {
                            erro = true;
                            Log.e(TAG, "Erro ao criar o bufferedWriter: " + e.getMessage());
                        }

                        if (bufferedWriterCriado) { // arquivo criado
                            // insere o cabeçalho
                            String cabecalho = getString(R.string.relatorio) + " " + mLorvaliaDevice.getNome() + " " +
                                    getResources().getString(R.string.versao) + " " + versao + "\n\t" +
                                    getResources().getString(R.string.filtro_de) + " " + df.format(dataFiltroInicio.getTime())
                                    + " " + getResources().getString(R.string.filtro_ate) + " " +
                                    df.format(dataFiltroFinal.getTime()) + "\n";

                            try {
                                FileUtil.appendLine(cabecalho);

                                // insere o corpo do texto
                                for (int index = 0; index < eventosLista.size(); index++) {
                                    Evento evento = eventosLista.get(index);
                                    String txt = "";

                                    if (evento != null) {
                                        txt = String.format(
                                                "%s\n\t%s\t%s",
                                                evento.getTipoEventoString(RelatorioActivity.this),
                                                evento.getDataHoraString(RelatorioActivity.this),
                                                evento.getValorEventoString2(RelatorioActivity.this)
                                        );
                                    }

                                    FileUtil.appendLine(txt);
                                }

                                // insere o rodapé
                                String rodape = "\n\b" + getResources().getString(R.string.app_name) + " - " + df3.format(Calendar.getInstance().getTime());
                                FileUtil.appendLine(rodape);
                            } catch (IOException e) {
                                erro = true;
                                Log.e(TAG, "Erro ao inserir texto no arquivo: " + e.getMessage());
                            }

                            // Closing is attempted even after an append failure; a failure here
                            // also marks the export as failed.
                            try {
                                FileUtil.closeWriter();
                            } catch (IOException e) {
                                erro = true;
                                Log.e(TAG, "Erro ao fechar arquivo: " + e.getMessage());
                            }

                        } else { // erro na criação do buffer
                            erro = true;
                        }
                        break;
                    case 1: // PDF
                        // salvar_pdf returns null when storage is not writable, which counts as
                        // failure; the PDF is opened later on the UI thread.
                        pdfFile = salvar_pdf(versao);
                        if (pdfFile == null) {
                            erro = true;
                        }
                        break;
                    case 2: // PDF com compartilhar
                        pdfFile = salvar_pdf(versao);
                        if (pdfFile != null) {
                            // Sends the file through ACTION_SEND with a content Uri; getUriForFile
                            // throws unless the authority string names a FileProvider configured
                            // for this app.
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);

                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.relatorio_crane) + " " + mLorvaliaDevice.getNome());
                            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.relatorio_crane) + " " + mLorvaliaDevice.getNome() + " em anexo.");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(RelatorioActivity.this, "br.com.lorvalia.report.fileprovider", pdfFile));
                            startActivity(shareIntent);
                        } else {
                            erro = true;
                        }
                        break;
                    default:
                        break;
                }

                // Copied to final locals so the UI runnable can read them.
                final boolean finalErro = erro;
                final File finalPdfFile = pdfFile;
                // On the UI thread the progress dialog is closed and a result dialog shows success
                // or failure; after a successful PDF export with index 1 the file is also opened.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        carregandoDialog.dismiss();

                        MaterialDialog.Builder builder = new MaterialDialog.Builder(RelatorioActivity.this)
                                .title(R.string.alert_dialog_title_share)
                                .backgroundColor(ContextCompat.getColor(RelatorioActivity.this, R.color.md_background_color))
                                .positiveText(R.string.alert_dialog_ok);

                        if (!finalErro) { // sem erro na gravação/compartilhamento
                            builder.content(R.string.relatorio_salvo);

                            if (which == 1) {
                                displaypdf(finalPdfFile);
                            }
                        } else { // com erro
                            builder.content(R.string.erro_compartilhar);
                        }

                        builder.show();
                    }
                });
            }
        }.start();
    }

    // Opens the file through a chooser, using a FileProvider content Uri with the same authority
    // as the share path. A missing file, or no app able to view it, ends in a toast instead.
    public void displaypdf(File file) {
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = FileProvider.getUriForFile(RelatorioActivity.this, "br.com.lorvalia.report.fileprovider", file);
            Log.i(TAG, "Abrindo Uri: " + uri.toString());
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Intent intentShareFile = Intent.createChooser(intent, "Open File");

            try {
                startActivity(intentShareFile);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), R.string.sem_visualizador_pdf, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Erro ao abrir PDF", Toast.LENGTH_LONG).show();
        }
    }

    // Runs on the export thread. It checks external storage, creates the PDF with a title and a
    // subtitle holding the period, device name and version, fills a three-column table from
    // eventosLista in its current order and returns the file from PdfCreator. Exceptions from
    // starting the document or adding the table are printed and the method goes on, so the storage
    // check is the only early return.
    private File salvar_pdf(String versao) {
        boolean isExternalStorageWriteable = PdfCreator.isExternalStorageWritable();

        if (!isExternalStorageWriteable) {
            // A toast must be shown from the UI thread, hence the posted runnable.
            runOnUiThread(new Runnable() { // salvar_pdf roda na thread de compartilhar
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "Erro, diretório de armazenamento não disponível.", Toast.LENGTH_LONG).show();
                }
            });
            return null;
        }

        String titulo = getString(R.string.relatorio) + " " + mLorvaliaDevice.getNome();

        String subTitulo = this.getResources().getString(R.string.filtro_de) + " " + df.format(dataFiltroInicio.getTime())
                + " " + this.getResources().getString(R.string.filtro_ate) + " " + df.format(dataFiltroFinal.getTime())
                + " - " + mLorvaliaDevice.getNome() + " " + getResources().getString(R.string.versao) + " " + versao + "\n";

        PdfCreator pdfC = new PdfCreator("Lorvalia Report", getString(R.string.relatorio) + "_" + mLorvaliaDevice.getNome(), titulo, subTitulo);

        try {
            // The PdfCreator calls go in this order: ini, addTable, close, then getFile to return
            // the written file.
            pdfC.ini();
        } catch (DocumentException | FileNotFoundException e) {
            e.printStackTrace();
        }

        // Column 0 holds date and time, 1 the event type and 2 the value, matching the headers
        // below; rows for null events stay null. The array has one row more than the event count,
        // and addTable receives the event count as its row count.
        String[][] dados = new String[eventosLista.size() + 1][3];

        for (int i = 0; i < eventosLista.size(); i++) {
            Evento evento = eventosLista.get(i);
            if (evento != null) {
                dados[i][1] = String.format("%s", evento.getTipoEventoString2(this));
                dados[i][0] = String.format("%s", evento.getDataHoraString2(this));
                dados[i][2] = String.format("%s", evento.getValorEventoString2(this));
            }
        }

        String[] cabecalhos = new String[3];
        cabecalhos[1] = getString(R.string.evento);
        cabecalhos[0] = getString(R.string.data);
        cabecalhos[2] = getString(R.string.valor);

        try {
            pdfC.addTable(eventosLista.size(), 3, dados, cabecalhos);
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        pdfC.close();

        return pdfC.getFile();
    }

    // Sorts eventosLista in place by the mode in tipoOrdenação, then redraws the adapter and
    // refreshes the snackbar. Collections.sort is stable, so in type order events of the same type
    // keep the order they had before.
    private void ordenarLista() { // ordena a lista
        Collections.sort(eventosLista, new Comparator<Evento>() {
            @Override
            public int compare(Evento lhs, Evento rhs) {
                int retorno;
                switch (tipoOrdenação) {
                    case ORDENAR_CRESCENTE:
                        // Equal dates fall back to the id: ids 4 and 7 on the same date put 4
                        // first here and 7 first in the descending case.
                        if (lhs.getData().compareTo(rhs.getData()) == 0) { // mesma data
                            if (lhs.getId() < rhs.getId()) {
                                retorno = -1;
                            } else {
                                retorno = 1;
                            }
                        } else {
                            retorno = lhs.getData().compareTo(rhs.getData());
                        }
                        break;
                    case ORDENAR_DECRESCENTE:
                        if (lhs.getData().compareTo(rhs.getData()) == 0) { // mesma data
                            if (lhs.getId() < rhs.getId()) {
                                retorno = 1;
                            } else {
                                retorno = -1;
                            }
                        } else {
                            // Negating the date comparison puts the newest event first.
                            retorno = lhs.getData().compareTo(rhs.getData()) * -1;
                        }
                        break;
                    case ORDENAR_TIPO:
                        retorno = 0;
                        if (lhs.getTipo() < rhs.getTipo()) {
                            retorno = -1;
                        } else if (lhs.getTipo() == rhs.getTipo()) {
                            retorno = 0;
                        } else if (lhs.getTipo() > rhs.getTipo()) {
                            retorno = 1;
                        }
                        break;
                    default:
                        retorno = 0;
                        break;
                }

                return retorno;
            }
        });

        mlListaRelatorioAdapter.notifyDataSetChanged();
        updateSnackfiltro();
    }

    // Handles connect, disconnect, error and download-finished broadcasts. A connection broadcast
    // is acted on only when its device address equals the address of this screen's device.
    private final BroadcastReceiver updateCraneTask = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (BleTask.ACTION_DEVICE_CONECTED.equals(action)) { // conectado ao dispositivo bluetooth

                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                if (device.getAddress().compareTo(mLorvaliaDevice.getMacAddress()) == 0) {
                    // On connection, automatic search is stopped and its address cleared, a
                    // snackbar appears, the icon is shown and downloading is enabled.
                    conectado = true;

                    if (mLorvaliaDevice.getMacAddress().compareTo(device.getAddress()) == 0) {
                        app.getReportService().setBuscaAutomatica(false); // sem conexão automática ao Coletor de Eventos
                        app.getReportService().setAddrDesejaAutoConectar(null);

                        Snackbar.make(cl, R.string.acd_snackbar_content_conectado, Snackbar.LENGTH_SHORT).show();

                        menuItemBleConectado.setVisible(true);
                        menuItemBaixarRelatorio.setEnabled(true);
                    }
                }
            } else if (BleTask.ACTION_DEVICE_DISCONECTED.equals(action)) { // conexão perdida com o dispositivo bluetooth

                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                if (device.getAddress().compareTo(mLorvaliaDevice.getMacAddress()) == 0) {
                    // Acts once per connection: the flag drops to false, so further disconnect
                    // broadcasts for the same device are ignored until a new connect. Auto-connect
                    // for this address is then handed back to the service.
                    if (conectado) {
                        conectado = false;

                        app.getReportService().setAddrDesejaAutoConectar(mLorvaliaDevice.getMacAddress());
                        app.getReportService().setBuscaAutomatica(true);

                        Snackbar.make(cl, R.string.acd_snackbar_content_desconectado, Snackbar.LENGTH_SHORT).show();

                        menuItemBleConectado.setVisible(false);
                        menuItemBaixarRelatorio.setEnabled(false);
                    }
                }
            } else if (BleTask.ACTION_ERRO.equals(action)) { // erro de comunicação com o dispositivo
                Log.e("RelatorioActivity", "Erro de comunicação");
            } else if (DownloadEventoTask.ACTION_EVENTO_TASK_FINISH.equals(action)) { // finalizando toda a requisição de todos os eventos

                // Number of events fetched; 0 when the broadcast carries no count.
                int numEventos = intent.getIntExtra(DownloadEventoTask.EXTRA_QUANTIDADE_EVENTOS, 0);

                // The list is reloaded from the database with a widened range, and the order is
                // reset to newest first. The number goes last: each reload shows the filter
                // snackbar, which would take the place of one shown before.
                atualizaListaEventos();
                tipoOrdenação = ORDENAR_DECRESCENTE;
                ordenarLista();

                if (numEventos == 0) {
                    Snackbar.make(cl, R.string.acd_snackbar_content_sem_eventos_novos, Snackbar.LENGTH_LONG).show();
                } else {
                    // For example, 12 new events give "12" followed by the localized text.
                    Snackbar.make(cl,  String.format("%d %s",
                            numEventos, getString(R.string.acd_snackbar_content_eventos_novos)),
                            Snackbar.LENGTH_SHORT).show();
                }
            } else {
                Log.e("RelatorioActivity", "Broadcast Receiver - Intenção não tratada: " + intent.getAction());
            }
        }
    };

    // Static because it reads only the action constants; it lists the same four actions that
    // onReceive dispatches on.
    private static IntentFilter updateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BleTask.ACTION_DEVICE_CONECTED);
        intentFilter.addAction(BleTask.ACTION_DEVICE_DISCONECTED);
        intentFilter.addAction(BleTask.ACTION_ERRO);
        intentFilter.addAction(DownloadEventoTask.ACTION_EVENTO_TASK_FINISH);

        return intentFilter;
    }

    DecimalFormat decf = new DecimalFormat("0.0");
    // Request code shared by both permission requests and matched in onRequestPermissionsResult.
    private final int REQUEST_PERMISSION_STORAGE = 1;
    // Default-locale day/month/year format for the period in the text and PDF headers.
    private DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
    private DateFormat df2 = new SimpleDateFormat("HH:mm");
    // Adds hours and minutes; used for the export time in the text footer.
    private DateFormat df3 = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    private DecimalFormat dfInt = new DecimalFormat("000");
    private DecimalFormat dfInc = new DecimalFormat("00.0");
}
