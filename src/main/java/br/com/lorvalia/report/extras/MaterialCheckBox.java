/*
 * Custom View drawn as a square that is outlined when unchecked and filled when checked, with its
 * state held in one boolean.
 */
package br.com.lorvalia.report.extras;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import br.com.lorvalia.report.R;

/**
 * Caixa de seleção desenhada: um toque alterna o estado (se habilitada) e
 * setChecked avisa o listener quando o estado muda.
 */
public class MaterialCheckBox extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(View mcb, boolean isChecked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;
    private OnCheckedChangeListener listener;

    public MaterialCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while disabled are ignored, so only code can change the state then.
                if (isEnabled()) setChecked(!checked);
            }
        });
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Setting the same value does nothing and does not call the listener; changes made from
        // code notify it just like taps.
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
            if (listener != null) {
                listener.onCheckedChanged(this, checked);
            }
        }
    }

    public void setOnCheckedChangedListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Redraws so the grey disabled colour appears or goes away.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The border is a tenth of the width: a 40-pixel view uses a 4-pixel stroke and a square
        // inset 4 pixels from each edge.
        float borda = getWidth() * 0.1f;
        // Disabled takes precedence over checked, so a disabled checked box is grey, though still
        // filled.
        int cor = !isEnabled() ? R.color.secundary_text : checked ? R.color.accent : R.color.black;
        paint.setColor(ContextCompat.getColor(getContext(), cor));
        paint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setStrokeWidth(borda);
        canvas.drawRect(borda, borda, getWidth() - borda, getHeight() - borda, paint);
    }
}
