/*
 * Declares what a report service offers for Bluetooth LE work: listing found devices, switching
 * automatic scan and automatic connection, choosing an address to auto-connect, scanning with a
 * timeout, and starting connections or connection tests by MAC address or by device together with
 * an rssi value.
 */
package br.com.lorvalia.report.interfaces;

import android.bluetooth.BluetoothDevice;

import br.com.lorvalia.report.model.LorvaliaDevice;

import java.util.List;

public interface InterfaceReportService {

    public List<BluetoothDevice> getBluetoothDevicesEncontrados();

    public void setBuscaAutomatica(boolean buscaAutomatica);

    public void setConexaoAutomatica(boolean conexaoAutomatica);

    public void setAddrDesejaAutoConectar(String addr);

    public boolean buscar_ble(boolean enable, long tempoTimeout);

    public boolean iniciarConexao(String mac, int rssi);

    public boolean iniciarTesteConexaoIncg41(LorvaliaDevice device, int rssi);

    public boolean iniciarTesteConexaoIncg4(LorvaliaDevice device, int rssi);
}
