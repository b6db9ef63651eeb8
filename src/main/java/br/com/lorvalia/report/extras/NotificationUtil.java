/*
 * Builds and posts Android notifications through NotificationManagerCompat, and also cancels them
 * and runs a short vibration. Each create method first turns the caller's Intent into a
 * PendingIntent with a back stack via getPendingIntent, then fills a NotificationCompat.Builder
 * and posts it under the caller's id. That same id is also the PendingIntent request code. Passing
 * an id again therefore replaces the earlier notification and updates its pending intent, and
 * cancell with that id removes it. The create methods differ only in style, action buttons, accent
 * colour and lock-screen visibility.
 */
package br.com.lorvalia.report.extras;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;

import br.com.lorvalia.report.R;

import java.util.List;

public class NotificationUtil {

    /**
     * Action of the broadcast sent by both buttons added in createWithAction; only receivers
     * registered for this exact string get those taps.
     */
    public static final String ACTION_VISUALIZAR = "br.com.livroandroid.hellonotification"+".ACTION_VISUALIZAR";
    // Retorna um PendingIntent
    private static PendingIntent getPendingIntent(Context context, Intent intent, int id) {
        // Cria a pilha de tarefas para a activity chamada.
        // Isso garante que o botão "Up" da Activity leve o usuário de volta à activity inicial
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Define a activity inicial como pai da activity chamada.
        stackBuilder.addParentStack(intent.getComponent());
        // Adiciona o intent
        stackBuilder.addNextIntent(intent);
        // Pega o PendingIntent com o intent entrada
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(id, PendingIntent.FLAG_UPDATE_CURRENT);
        return resultPendingIntent;
    }

    public static void create(Context context, Intent intent, String title, String text, int id) {
        // The id doubles as the request code, so with FLAG_UPDATE_CURRENT a later call with the
        // same id reuses the existing PendingIntent and replaces its extras instead of creating a
        // separate one.
        PendingIntent pendingIntent = getPendingIntent(context,intent,id);
        // Cria a notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // DEFAULT_ALL asks for the default sound, vibration and lights together.
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setContentIntent(pendingIntent);
        // Auto-cancel removes the notification once the user taps it, so the content intent fires
        // at most once per post.
        builder.setAutoCancel(true);
        // ARGB value: a fully opaque green accent colour.
        builder.setColor((0xFF00FF00));
        // Obtem o serviço da Notification
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Cria a mensagem de notificação
        Notification n = builder.build();

        // Posting with an id that is already shown replaces that notification in place.
        manager.notify(id, n);
    }

    /**
     * Expanded inbox-style notification: each string in msgs becomes one line of the expanded
     * view, and the list size becomes the notification number. An empty list gives number 0 and no
     * lines; a null list throws NullPointerException at msgs.size().
     */
    public static void createBig(Context context, Intent intent, String title, String text, List<String> msgs, int id) {
        PendingIntent pendingIntent = getPendingIntent(context,intent,id);
        int num = msgs.size();
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(title);
        for(String s : msgs) {
            inboxStyle.addLine(s);
        }
        // summary
        inboxStyle.setSummaryText(text);

        // Cria a notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        // Example: three messages give setNumber(3) and three inbox lines.
        builder.setNumber(num);
        // The inbox lines show only when the notification is expanded; collapsed, it falls back to
        // the title and text set above.
        builder.setStyle(inboxStyle);

        // Obtem o serviço da Notification
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Cria a mensagem de notificação
        Notification n = builder.build();

        manager.notify(id, n);
    }

    public static void createWithAction(Context context, Intent intent, String title, String text, int id) {

        PendingIntent pendingIntent = getPendingIntent(context,intent,id);

        // Cria a action
        Intent actionIntent = new Intent(ACTION_VISUALIZAR);
        // Request code 0 and no flags: both buttons below share this one PendingIntent. Either tap
        // sends the same ACTION_VISUALIZAR broadcast, with nothing that tells the receiver which
        // button was pressed.
        PendingIntent pendingIntentAction = PendingIntent.getBroadcast(context,0,actionIntent,0);

        // Cria a notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);

        builder.addAction(R.drawable.ic_pause,"Pause",pendingIntentAction);
        builder.addAction(R.drawable.ic_refresh,"Play",pendingIntentAction);

        // Obtem o serviço da Notification
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Cria a mensagem de notificação
        Notification n = builder.build();

        manager.notify(id,n);
    }
    //Lollipop
    public static void createHeadsUpNotification(Context context, Intent intent, String title, String text, int id) {
        PendingIntent pendingIntent = getPendingIntent(context,intent,id);

        // Cria a notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        builder.setColor(0xFFFF0000);

        // With a full-screen intent and highPriority false, Lollipop and later show the
        // notification as a heads-up banner; tapping the banner opens the same back stack as the
        // content intent.
        builder.setFullScreenIntent(pendingIntent,false);
        // VISIBILITY_PRIVATE shows only the icon and app name on a secure lock screen and hides
        // the title and text.
        builder.setVisibility(Notification.VISIBILITY_PRIVATE);
        // Obtem o serviço da Notification
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Cria a mensagem de notificação
        Notification n = builder.build();

        manager.notify(id, n);
    }
    //Lollipop
    public static void createPrivateNotification(Context context, Intent intent, String title, String text, int id) {
        PendingIntent pendingIntent = getPendingIntent(context,intent,id);

        // Cria a notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        // VISIBILITY_SECRET keeps the notification off a secure lock screen entirely.
        builder.setVisibility(Notification.VISIBILITY_SECRET);

        // Obtem o serviço da Notification
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Cria a mensagem de notificação
        Notification n = builder.build();

        manager.notify(id, n);
    }

    public static void cancell(Context context, int id) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Removes the notification posted under this id by any create method; an id with nothing
        // posted does nothing.
        manager.cancel(id);
    }

    public static void cancellAll(Context context) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Removes every notification posted by this app.
        manager.cancelAll();
    }

    /**
     * Vibrates once for 250 ms. VibrationEffect exists only from Android O (API 26), so older
     * devices use the plain duration call and newer ones a one-shot effect at default amplitude.
     */
    public static void vibrate(Context context) {
        // Pegando o Vibrator
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // Verificando a versão do Android
        int sdk = Build.VERSION.SDK_INT;

        // Fazendo a vibração depende da versão
        if(sdk< Build.VERSION_CODES.O){
            vibrator.vibrate(250);
        }else{
            vibrator.vibrate(VibrationEffect.createOneShot(250, VibrationEffect.DEFAULT_AMPLITUDE));
        }
    }

}
