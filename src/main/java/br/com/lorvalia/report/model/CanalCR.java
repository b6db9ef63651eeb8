/*
 * Keeps a named channel's two int command values together with the two ImageButtons bound to it.
 * The constructor sets only the name and commands, so ibSobe and ibDesce stay null until their
 * setters run.
 */
package br.com.lorvalia.report.model;

import android.widget.ImageButton;

public class CanalCR {

    private String name;
    private int comando1;
    private int comando2;

    /**
     * These hold view references, so an instance should not outlive the screen that owns the
     * buttons.
     */
    private ImageButton ibSobe, ibDesce;

    public CanalCR(String name, int comando1, int comando2) {
        this.name = name;
        this.comando1 = comando1;
        this.comando2 = comando2;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getComando1() {
        return comando1;
    }

    public void setComando1(int comando1) {
        this.comando1 = comando1;
    }

    public int getComando2() {
        return comando2;
    }

    public void setComando2(int comando2) {
        this.comando2 = comando2;
    }

    public ImageButton getIbSobe() {
        return ibSobe;
    }

    public void setIbSobe(ImageButton ibSobe) {
        this.ibSobe = ibSobe;
    }

    public ImageButton getIbDesce() {
        return ibDesce;
    }

    public void setIbDesce(ImageButton ibDesce) {
        this.ibDesce = ibDesce;
    }
}
