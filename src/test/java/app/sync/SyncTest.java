/*
 * Robolectric tests that drive app classes through DispatchRunnable and CallbackAdapter, whose int
 * argument varies with each kind of call and the types of the other arguments. The tests cover
 * several cases: recording the user on a client once a user task resolves, and capturing a view
 * hierarchy. They also check answers to legacy media browser requests, writing a batch of document
 * changes to an in-memory SQLite store, and completing a task with the first user. The rest cover
 * applying a library result, rolling back a failed capture session, and marking video sizes that
 * fit a viewport. The shared calls list records what the reflection proxies receive, in order.
 */
package app.sync;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.util.ConditionVariable;
import app.auth.AuthUser;
import app.browse.*;
import app.camera.*;
import app.capture.*;
import app.core2.*;
import app.local.*;
import app.model.*;
import app.mutation.*;
import app.queue.ChangeQueue;
import app.session.*;
import app.trackselection.*;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.common.util.concurrent.Futures;
import com.google.firestore.v1.Value;
import com.google.protobuf.UnknownFieldSet;
import java.lang.reflect.Proxy;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    final Application app = RuntimeEnvironment.getApplication();
    final List<String> calls = new ArrayList<>();

    <T> T proxy(Class<T> type) {
        // Each proxied call appends "name:arg" to calls, choosing the argument by count. A single
        // argument is used as is, and more than four give the fourth and fifth joined by a comma.
        // Otherwise the third is used if it is a String, else nothing. For example, onGetChildren
        // with page 2 and size 10 in those positions records "onGetChildren:2,10".
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            calls.add(m.getName() + ":" + (a == null ? "" : a.length == 1 ? a[0] : a.length > 4 ? a[3] + "," + a[4] : a[2] instanceof String ? a[2] : ""));
            if (type != LibraryCallback.class) return null;
            // Only LibraryCallback proxies return values, and these are already-completed futures:
            // a SessionResult for onCustomCommand and an empty LibraryResult with code 0 for every
            // other method.
            return Futures.immediateFuture(m.getName().equals("onCustomCommand") ? new SessionResult(0, null) : new LibraryResult(0, 0, null, asList(), null, 3));
        });
    }

    @Test
    public void initAndViewSnapshot() throws Exception {
        FirestoreClient client = new FirestoreClient();
        TaskCompletionSource<AuthUser> user = new TaskCompletionSource<>();
        // The thread is started before the user exists; setResult then lets it finish, and join
        // waits at most five seconds.
        Thread thread = new Thread(new DispatchRunnable(client, user, app, null, null, 0));
        thread.start();
        user.setResult(new AuthUser("1"));
        thread.join(5000);
        AtomicReference<Object> view = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(2);
        new DispatchRunnable(view, new android.widget.FrameLayout(app), asList(), latch, null, 1).run();
        // The latch starts at 2 and is expected at 1, so the snapshot run counts it down exactly
        // once.
        assertEquals(asList(new AuthUser("1"), true, 1L), asList(client.user, view.get() instanceof io.sentry.protocol.ViewHierarchy, latch.getCount()));
    }

    @Test
    public void answersLegacyBrowsers() {
        SessionState session = new SessionState(app, proxy(LibraryCallback.class), new Handler(app.getMainLooper()));
        new MediaLibrarySession(session);
        ControllerRegistry registry = new ControllerRegistry();
        MediaSessionStub stub = new MediaSessionStub(registry, session);
        ControllerKey car = new ControllerKey("car", 1);
        ControllerStub binder = new ControllerStub();
        // The controller is registered with two int codes and the custom command "like", which the
        // later "like" request sends.
        registry.add(car, new ControllerInfo(0, binder), new HashSet<>(asList(50003, 50005)), Collections.singleton("like"));
        AtomicReference<Object> root = new AtomicReference<>();
        ConditionVariable done = new ConditionVariable();
        // Action 2 stores a Future in root and opens done, both checked on the next line.
        new DispatchRunnable(stub, car, null, root, done, 2).run();
        assertTrue(done.isOpen() && root.get() instanceof Future);
        Bundle page = new Bundle();
        page.putInt("android.media.browse.extra.PAGE", 2);
        page.putInt("android.media.browse.extra.PAGE_SIZE", 10);
        Object item = proxy(ItemReceiver.class), list = proxy(ResultReceiver.class), search = proxy(SearchReceiver.class);
        // Each row holds the runnable's arguments, the last being its action. Action 3 sends the
        // custom command "like", 4 requests children with paging extras or with none, and 5
        // searches for "jazz".
        Object[][] runs = {{car, item, "like", null, 3}, {car, list, page, "r", 4}, {car, list, new Bundle(), "r", 4},
                {car, search, "jazz", null, 5}};
        calls.clear();
        for (Object[] r : runs) {
            new DispatchRunnable(stub, r[0], r[1], r[2], r[3], (int) r[4]).run();
        }
        // A request without paging extras reaches the callback as page 0 with size
        // Integer.MAX_VALUE, and the search records no sendResult. The custom command replies
        // through the item receiver with null.
        assertEquals(asList("onCustomCommand:", "sendResult:null", "onGetChildren:2,10", "sendResult:[]",
                "onGetChildren:0,2147483647", "sendResult:[]", "onSearch:jazz"), calls);
        // Exactly one call is left pending on the controller binder after all the runs.
        assertEquals(1, binder.pendingCalls.size());
    }
    /**
     * Key for the document at path rooms/<id>.
     */
    static DocKey key(String id) { return new DocKey(asList("rooms", id)); }

    static FieldValues field(String name, long n) {
        FieldValues f = new FieldValues();
        f.set(new FieldPointer(name), Value.newBuilder().setIntegerValue(n).build());
        return f;
    }

    @Test
    public void getWritesLocally() throws Exception {
        // create(null) opens an in-memory database, so nothing persists between runs.
        SQLiteDatabase sql = SQLiteDatabase.create(null);
        SqlDatabase db = new SqlDatabase(sql);
        app.store.DocumentStore docs = new app.store.DocumentStore();
        docs.add(StoredDocument.found(key("a"), firestore.core.SnapshotVersion.Companion.getMIN(), field("n", 1)));
        ChangeQueue queue = new ChangeQueue(db, new LocalEncoder(new app.remote.ProtoEncoder("d")), "u", new IndexTracker());
        // The patch on "a" sets s and increments n by 2; with the stored n = 1, the view of "a"
        // must show 3.
        Change patch = new Change(key("a"), field("s", 0), new ChangedFields(Collections.singleton(new FieldPointer("s"))), new ChangeCondition(null, true),
                asList(new FieldChange(new FieldPointer("n"), new IncrementOperation(field("n", 2).get(new FieldPointer("n"))))));
        Change set = new Change(key("b"), field("s", 0), null, null, asList());
        Set<DocKey> keys = new HashSet<>(asList(key("a"), key("b")));
        // "b" is set twice, giving three changes for two documents in one batch written at 1,500
        // ms.
        WriteResult r = (WriteResult) db.runTransaction("", new CallbackAdapter(1, new LocalWriter(db, docs, queue), keys,
                asList(patch, set, set), new app.time.LocalTimestamp(new Date(1500))));
        // The first batch gets id 1, and the queue's next id moves to 2.
        assertEquals(asList(1, 2, 3L), asList(r.batchId, queue.nextBatchId, r.views.get(key("a")).document.data.get(new FieldPointer("n")).getIntegerValue()));
        Cursor row = sql.rawQuery("SELECT mutations, (SELECT COUNT(*) FROM document_mutations WHERE batch_id = 1) FROM mutations WHERE batch_id = 1", null);
        row.moveToFirst();
        UnknownFieldSet batch = UnknownFieldSet.parseFrom(row.getBlob(0));
        // document_mutations holds two rows for batch 1, one per document, even though "b" changes
        // twice. The stored batch's field 2 lists all three writes, and the first entry of field 4
        // carries n = 1, the value before the increment.
        assertEquals(asList(2, 3, 1L), asList(row.getInt(1), batch.getField(2).getLengthDelimitedList().size(),
                com.google.firestore.v1.Write.parseFrom(batch.getField(4).getLengthDelimitedList().get(0)).getUpdate().getFieldsOrThrow("n").getIntegerValue()));
        // Both touched keys end up with overlay entries.
        assertEquals(keys, docs.overlayBatchIds.keySet());
    }

    @Test
    public void completeGivesFirstUserToTask() {
        TaskCompletionSource<Object> task = new TaskCompletionSource<>();
        List<Runnable> queued = new ArrayList<>();
        // The scheduler only collects runnables, so the test can count what complete queues
        // without running it.
        CallbackAdapter listener = new CallbackAdapter(0, new FirestoreClient(), new AtomicBoolean(), task, new app.scheduling.Scheduler(queued::add));
        listener.complete(new AuthUser("1"));
        listener.complete(new AuthUser("2"));
        // After two completes, the task holds the first user and exactly one runnable has been
        // queued.
        assertEquals(asList(new AuthUser("1"), 1), asList(task.getTask().getResult(), queued.size()));
    }

    /**
     * Waits for the future and returns its LibraryResult's code.
     */
    static int code(Future<?> result) throws Exception { return ((LibraryResult) result.get()).resultCode; }

    @Test
    public void applyLibraryItem() throws Exception {
        HandlerThread thread = new HandlerThread("s");
        thread.start();
        // Pausing the looper holds posted work, so the change notification can be checked both
        // before and after it runs.
        shadowOf(thread.getLooper()).pause();
        List<String> changed = new ArrayList<>();
        CallbackAdapter adapter = new CallbackAdapter(2, new ControllerInfo(1, new ControllerBinder() {
                    @Override public void onChildrenChanged(String parentId, int itemCount, LibraryParams params) { changed.add(parentId); }
                }),
                new MediaLibrarySession(new SessionState(app, null, new Handler(thread.getLooper()))), "root", null);
        MediaItem folder = new MediaItem.Builder().setMediaMetadata(new MediaMetadata.Builder().setIsBrowsable(true).build()).build();
        // A browsable item is accepted with code 0, and its children-changed notice for "root" is
        // posted rather than delivered at once.
        assertEquals(0, code(adapter.apply(new LibraryResult(0, 0, null, folder, null, 2))));
        assertFalse(shadowOf(thread.getLooper()).isIdle());
        shadowOf(thread.getLooper()).idle();
        assertEquals(asList("root"), changed);
        // MediaItem.EMPTY is answered with code -3.
        assertEquals(-3, code(adapter.apply(new LibraryResult(0, 0, null, MediaItem.EMPTY, null, 2))));
    }

    @Test
    public void openSessionRollsBackItsSteps() {
        OpenerRegistry registry = new OpenerRegistry();
        CaptureStep held = new CaptureStep(), closed = new CaptureStep();
        closed.closed = true;
        // The closed step makes apply fail, and the future's get wraps the CaptureException in an
        // ExecutionException.
        Throwable e = assertThrows(ExecutionException.class, () -> new CallbackAdapter(0, new CaptureSessionImpl(registry, false), null, null, asList(held, closed)).apply(null).get());
        // After the failure, the held step's use count is back to 0 and the registry lists no
        // session still being created.
        assertEquals(asList(true, 0, 0), asList(e.getCause() instanceof CaptureException, held.useCount, registry.creatingSessions.size()));
    }

    @Test
    public void selectSizes() {
        Format[] formats = new Format[3];
        // Width and height pairs: 1920x1080, 1280x720, and one format whose size is -1 on both
        // sides.
        int[] sizes = {1920, 1080, 1280, 720, -1, -1};
        for (int i = 0; i < 3; i++) {
            FormatBuilder b = new FormatBuilder();
            b.width = sizes[2 * i];
            b.height = sizes[2 * i + 1];
            formats[i] = new Format(b);
        }
        List<Boolean> fits = new ArrayList<>();
        for (int[] viewport : new int[][] {{720, 1280}, {Integer.MAX_VALUE, 720}}) {
            SelectionParameters params = new SelectionParameters(viewport[0], viewport[1], true);
            for (Object info : new CallbackAdapter(0, params, "en", new int[1], null).selectSizes(0, new MediaTrackGroup("v", formats), new int[3])) {
                fits.add(((VideoTrackInfo) info).isWithinMaxSize);
            }
        }
        // With the 720 by 1280 parameters, only the 1280x720 format is marked within size. With
        // Integer.MAX_VALUE by 720, all three are.
        assertEquals(asList(false, true, false, true, true, true), fits);
    }
}
