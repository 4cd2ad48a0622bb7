// A stand-in of the school's server, for local runs and tests. It answers the app's form POSTs
// under /apiV5/ on 127.0.0.1. State is kept in memory, per instance, and starts from seed.json
// (read from the classpath root); nothing is written anywhere, and a new instance starts afresh.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SchoolServer {

    static final int OK = 1000;
    static final int FAIL = 1001;
    static final String PREFIX = "/apiV5/";

    // ---- Seed and state: Gson fills these from seed.json; Student and Progress change at run time.

    static class Seed {
        List<Student> students;
        List<SchoolClass> classes;
        List<Chapter> chapters;
        List<Note> notes;
        List<Video> videos;
        List<Notification> notifications;
    }

    static class Student {
        String id, mobile, name, email, city, device, token, otp;
    }

    static class SchoolClass {
        String id, name, teacher, locked, lockOn, lockBy;
    }

    static class Chapter {
        String id, classId, parentId, name, price;
    }

    static class Note {
        String chapterId, name, url, pages, thumb;
    }

    static class Video {
        String videoClassId, videoId, classId, chapterId, teacherId, name, url, duration;
        List<Question> questions;
    }

    static class Question {
        String id, at, type, text;
        List<Answer> answers;
    }

    static class Answer {
        String id, text, feedback, right;
    }

    static class Notification {
        String id, studentId, text, read;
        long created;
    }

    /** One student's progress in one video; every value starts at 0. */
    static class Progress {
        int status, covered, watch;
        long started, completed;
    }

    /** A refusal: the handler answers 1001 with this sentence. */
    static class Refusal extends Exception {
        private static final long serialVersionUID = 1L;

        Refusal(String message) {
            super(message);
        }
    }

    private final int port;
    private final PrintStream log;
    private final Seed data;
    private final Map<String, Progress> progress = new HashMap<>();      // "studentId/videoClassId"
    private final Map<String, Set<String>> choices = new HashMap<>();    // "studentId/videoClassId/questionId"; empty = skipped
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private HttpServer server;

    public SchoolServer(int port, PrintStream log) {
        this.port = port;
        this.log = log;
        InputStream in = SchoolServer.class.getResourceAsStream("/seed.json");
        if (in == null) {
            throw new IllegalStateException("seed.json is not on the classpath");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
    }

    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        SchoolServer s = new SchoolServer(port, System.out);
        System.out.println("School stand-in server on http://127.0.0.1:" + s.start());
    }

    // ---- HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new LinkedHashMap<>();
        List<String> received = new ArrayList<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            form.put(k, v);
            received.add(k + "=" + v);
        }
        String path = ex.getRequestURI().getPath();
        String name = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : null;

        int status = 200;
        Map<String, Object> reply = new LinkedHashMap<>();
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                status = 405;
                throw new Refusal("Only POST is supported.");
            }
            Object text = name == null ? null : call(name, form);
            if (text == null) {
                status = 404;
                throw new Refusal("Unknown call: " + path);
            }
            reply.put("message_code", OK);
            reply.put("message_text", text);
        } catch (Refusal r) {
            reply.put("message_code", FAIL);
            reply.put("message_text", r.getMessage());
        }
        log.println(ex.getRequestMethod() + " " + path + " " + String.join("&", received)
                + " -> " + reply.get("message_code"));
        log.flush();

        byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** Runs one call; returns its message_text, or null for an unknown name. */
    private Object call(String name, Map<String, String> f) throws Refusal {
        switch (name) {
            case "studentin_withreferral": return signIn(f);
            case "studentotpverify": return verifyOtp(f);
            case "studenttoken": return saveToken(f);
            case "studentstatus": return studentStatus(f);
            case "studentclassstatus": return classStatus(f);
            case "studentclasses": return classes(f);
            case "studentclasschapters": return chapters(f);
            case "student/classchapternotes": return notes(f);
            case "student/notifications": return notifications(f);
            case "student/notificationmarkreadall": return markAllRead(f);
            case "studentclassvideos": return classVideos(f);
            case "studentvideodetails": return videoDetails(f);
            case "studentquestionstatus": return questionStatus(f);
            case "studentanswer": return saveAnswer(f);
            case "studentvideostatus": return videoStatus(f);
            case "studentvideoduration": return videoDuration(f);
            default: return null;
        }
    }

    // ---- Students

    private Object signIn(Map<String, String> f) throws Refusal {
        require(f, "StudentMobileNo", "StudentName", "StudentEmail", "DeviceIMEI");
        String mobile = f.get("StudentMobileNo").trim();
        String email = f.get("StudentEmail").trim();
        Student s = null;
        for (Student x : data.students) {
            if (x.mobile.equals(mobile)) {
                s = x;
            }
        }
        if (s == null) {
            int last = 0;
            for (Student x : data.students) {
                if (x.email.equalsIgnoreCase(email)) {
                    throw new Refusal("This e-mail is already registered with another mobile number.");
                }
                last = Math.max(last, Integer.parseInt(x.id));
            }
            s = new Student();
            s.id = String.valueOf(last + 1);
            s.mobile = mobile;
            data.students.add(s);
        }
        s.name = f.get("StudentName").trim();
        s.email = email;
        s.city = f.getOrDefault("StudentCity", "").trim();
        s.device = f.get("DeviceIMEI");
        s.otp = String.format("%04d", random.nextInt(10000));
        log.println("SMS to " + s.mobile + ": OTP " + s.otp);

        String code = String.format("LS%04d", Integer.parseInt(s.id));
        return List.of(obj("StudentId", s.id, "StudentReferralCode", code, "StudentEmail", s.email,
                "StudentReferralLink", "https://school.example/ref/" + code));
    }

    private Object verifyOtp(Map<String, String> f) throws Refusal {
        require(f, "StudentId", "OTP");
        Student s = findStudent(f.get("StudentId"));
        if (s == null || s.otp == null || !s.otp.equals(f.get("OTP").trim())) {
            throw new Refusal("Invalid OTP");
        }
        return "OTP verified successfully.";
    }

    private Object saveToken(Map<String, String> f) throws Refusal {
        require(f, "StudentId", "userToken");
        student(f).token = f.get("userToken");
        return "Token saved.";
    }

    private Object studentStatus(Map<String, String> f) throws Refusal {
        require(f, "StudentId", "DeviceIMEI");
        if (!student(f).device.equals(f.get("DeviceIMEI"))) {
            throw new Refusal("You are logged in on another device.");
        }
        return "Student is active.";
    }

    // ---- Classes and chapters

    private Object classStatus(Map<String, String> f) throws Refusal {
        require(f, "StudentId", "ClassId");
        student(f);
        if ("1".equals(schoolClass(f.get("ClassId")).locked)) {
            throw new Refusal("This class is locked for students.");
        }
        return "Class is open.";
    }

    private Object classes(Map<String, String> f) throws Refusal {
        require(f, "StudentId");
        Student s = student(f);
        List<Object> list = new ArrayList<>();
        for (SchoolClass c : data.classes) {
            int count = 0;
            for (Video v : data.videos) {
                if (v.classId.equals(c.id)) {
                    count++;
                }
            }
            list.add(obj("ClassId", c.id, "ClassName", c.name, "CreatedByName", c.teacher,
                    "VideoCount", String.valueOf(count), "ClassLockYN", c.locked, "LockOn", c.lockOn,
                    "LockBy", c.lockBy, "StudentClassId", s.id + "-" + c.id, "StudentId", s.id,
                    "IsDeleted", "0", "IsRejectedYN", "0", "RejectionReason", null,
                    "RejectedBy", null, "RejectedOn", null));
        }
        return list;
    }

    private Object chapters(Map<String, String> f) throws Refusal {
        require(f, "StudentId", "ClassId", "ChapterId");
        Student s = student(f);
        SchoolClass c = schoolClass(f.get("ClassId"));
        String parent = f.get("ChapterId");
        if (!parent.equals("0") && chapter(c.id, parent) == null) {
            throw new Refusal("Unknown chapter.");
        }
        List<Object> list = new ArrayList<>();
        for (Chapter ch : data.chapters) {
            if (!ch.classId.equals(c.id) || !ch.parentId.equals(parent)) {
                continue;
            }
            Set<String> ids = new LinkedHashSet<>();
            ids.add(ch.id);
            int children = 0;
            for (Chapter sub : data.chapters) {
                if (sub.classId.equals(c.id) && sub.parentId.equals(ch.id)) {
                    ids.add(sub.id);
                    children++;
                }
            }
            int videos = 0, watched = 0, pdfs = 0;
            for (Video v : data.videos) {
                if (v.classId.equals(c.id) && ids.contains(v.chapterId)) {
                    videos++;
                    watched += progress(s.id, v.videoClassId).watch == 1 ? 1 : 0;
                }
            }
            for (Note n : data.notes) {
                pdfs += ids.contains(n.chapterId) ? 1 : 0;
            }
            boolean locked = Integer.parseInt(ch.price) > 0;
            list.add(obj("id", ch.id, "ChapterName", ch.name,
                    "InProgress", String.valueOf(videos - watched), "Completed", String.valueOf(watched),
                    "TotalVideos", String.valueOf(videos), "ChapterPriceINR", ch.price,
                    "ChapterLockedYN", locked ? "1" : "0", "TotalPDFs", String.valueOf(pdfs),
                    "NoOfChilds", children));
        }
        return list;
    }

    private Object notes(Map<String, String> f) throws Refusal {
        require(f, "StudentId", "ClassId", "ChapterId");
        student(f);
        List<Object> list = new ArrayList<>();
        if (chapter(f.get("ClassId"), f.get("ChapterId")) != null) {
            for (Note n : data.notes) {
                if (n.chapterId.equals(f.get("ChapterId"))) {
                    list.add(obj("PDFName", n.name, "PDFURL", n.url, "PDFPages", n.pages,
                            "ThumbnailURL", n.thumb));
                }
            }
        }
        if (list.isEmpty()) {
            throw new Refusal("No notes found.");
        }
        return list;
    }

    // ---- Notifications

    private Object notifications(Map<String, String> f) throws Refusal {
        require(f, "StudentId");
        Student s = student(f);
        List<Object> list = new ArrayList<>();
        for (Notification n : data.notifications) {
            if (n.studentId.equals(s.id)) {
                list.add(obj("NotificationsId", n.id, "NotificationText", n.text,
                        "NotificationReadYN", n.read, "NotificationCreatedDateTime", n.created,
                        "StudentDeviceIMEI", s.device));
            }
        }
        if (list.isEmpty()) {
            throw new Refusal("No notifications found.");
        }
        return list;
    }

    private Object markAllRead(Map<String, String> f) throws Refusal {
        require(f, "StudentId");
        Student s = student(f);
        for (Notification n : data.notifications) {
            if (n.studentId.equals(s.id)) {
                n.read = "1";
            }
        }
        return "All notifications marked as read.";
    }

    // ---- Videos and questions

    private Object classVideos(Map<String, String> f) throws Refusal {
        require(f, "StudentId", "ClassId");
        Student s = student(f);
        SchoolClass c = schoolClass(f.get("ClassId"));
        List<Object> list = new ArrayList<>();
        for (Video v : data.videos) {
            if (v.classId.equals(c.id)) {
                Progress p = progress(s.id, v.videoClassId);
                list.add(obj("VideoClassId", v.videoClassId, "VideoId", v.videoId, "VideoName", v.name,
                        "ChapterId", v.chapterId, "ChapterName", chapterName(v), "VideoURL", v.url,
                        "VideoDurationInSec", v.duration, "ClassId", v.classId, "TeacherId", v.teacherId,
                        "VideoStatusId", p.status, "ConveredDurationInSec", p.covered,
                        "VideoWatch", p.watch, "VideoStartedOn", p.started,
                        "VideoCompletedOn", p.completed, "Questions", markers(v)));
            }
        }
        return list;
    }

    private Object videoDetails(Map<String, String> f) throws Refusal {
        require(f, "StudentId", "VideoClassId");
        Student s = student(f);
        Video v = video(f.get("VideoClassId"));
        Progress p = progress(s.id, v.videoClassId);
        return List.of(obj("videoClassId", v.videoClassId, "videoId", v.videoId, "chapterId", v.chapterId,
                "chapterName", chapterName(v), "videoName", v.name, "videoURL", v.url,
                "videoDurationInSec", v.duration, "classId", v.classId, "teacherId", v.teacherId,
                "videoStatusId", p.status, "converedDurationInSec", p.covered, "videoWatch", p.watch,
                "videoStartedOn", p.started, "videoCompletedOn", p.completed, "Questions", markers(v)));
    }

    private Object questionStatus(Map<String, String> f) throws Refusal {
        require(f, "StudentId", "VideoClassId", "QuestionId");
        Student s = student(f);
        Video v = video(f.get("VideoClassId"));
        Question q = question(v, f.get("QuestionId"));
        Set<String> chosen = choices.getOrDefault(s.id + "/" + v.videoClassId + "/" + q.id, Set.of());
        List<Object> answers = new ArrayList<>();
        for (int i = 0; i < q.answers.size(); i++) {
            Answer a = q.answers.get(i);
            answers.add(obj("AnswerId", a.id, "QuestionId", q.id, "AnswerText", a.text,
                    "FeedbackText", a.feedback, "IsRightAsnwer", a.right,
                    "AnswerOrder", String.valueOf(i + 1), "StudentAnswer", chosen.contains(a.id) ? a.id : "0"));
        }
        return List.of(obj("QuestionId", q.id, "VideoClassId", v.videoClassId, "QuestionAtDurationInSec", q.at,
                "QuestionText", q.text, "QuestionType", q.type, "IsDeleted", "0", "Answers", answers));
    }

    private Object saveAnswer(Map<String, String> f) throws Refusal {
        require(f, "StudentId", "VideoClassId", "QuestionId", "AnswerId");
        Student s = student(f);
        Video v = video(f.get("VideoClassId"));
        Question q = question(v, f.get("QuestionId"));
        String answerId = f.get("AnswerId");
        String key = s.id + "/" + v.videoClassId + "/" + q.id;
        if (answerId.equals("0")) {
            choices.put(key, new LinkedHashSet<>());            // a skip: recorded, with no choice
            return "Answer saved.";
        }
        boolean known = false;
        for (Answer a : q.answers) {
            known |= a.id.equals(answerId);
        }
        if (!known) {
            throw new Refusal("This answer does not belong to the question.");
        }
        Set<String> chosen = choices.computeIfAbsent(key, k -> new LinkedHashSet<>());
        if (q.type.equals("1")) {
            chosen.clear();                                     // one choice: replaces the earlier one
        }
        chosen.add(answerId);
        return "Answer saved.";
    }

    private Object videoStatus(Map<String, String> f) throws Refusal {
        require(f, "StudentId", "VideoStatus", "VideoClassId", "CurrentDuration");
        Student s = student(f);
        Progress p = progress(s.id, video(f.get("VideoClassId")).videoClassId);
        int status = number(f, "VideoStatus");
        p.covered = number(f, "CurrentDuration");
        p.status = status;
        long now = System.currentTimeMillis() / 1000;
        if (p.started == 0) {
            p.started = now;
        }
        if (status == 3) {
            p.watch = 1;
            p.completed = now;
        }
        return "Video status saved.";
    }

    private Object videoDuration(Map<String, String> f) throws Refusal {
        require(f, "StudentId", "VideoClassId", "Duration");
        Student s = student(f);
        progress(s.id, video(f.get("VideoClassId")).videoClassId).covered = number(f, "Duration");
        return "Video duration saved.";
    }

    // ---- Helpers

    private static void require(Map<String, String> f, String... names) throws Refusal {
        for (String n : names) {
            if (f.get(n) == null || f.get(n).trim().isEmpty()) {
                throw new Refusal("The field " + n + " is missing.");
            }
        }
    }

    private static int number(Map<String, String> f, String name) throws Refusal {
        try {
            return Integer.parseInt(f.get(name).trim());
        } catch (NumberFormatException e) {
            throw new Refusal("The field " + name + " must be a whole number.");
        }
    }

    private Student findStudent(String id) {
        for (Student s : data.students) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        return null;
    }

    private Student student(Map<String, String> f) throws Refusal {
        Student s = findStudent(f.get("StudentId"));
        if (s == null) {
            throw new Refusal("Student not found.");
        }
        return s;
    }

    private SchoolClass schoolClass(String id) throws Refusal {
        for (SchoolClass c : data.classes) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        throw new Refusal("Class not found.");
    }

    private Chapter chapter(String classId, String id) {
        for (Chapter ch : data.chapters) {
            if (ch.classId.equals(classId) && ch.id.equals(id)) {
                return ch;
            }
        }
        return null;
    }

    private String chapterName(Video v) {
        Chapter ch = chapter(v.classId, v.chapterId);
        return ch == null ? "" : ch.name;
    }

    private Video video(String videoClassId) throws Refusal {
        for (Video v : data.videos) {
            if (v.videoClassId.equals(videoClassId)) {
                return v;
            }
        }
        throw new Refusal("Video not found.");
    }

    private static Question question(Video v, String id) throws Refusal {
        for (Question q : v.questions) {
            if (q.id.equals(id)) {
                return q;
            }
        }
        throw new Refusal("Question not found in this video.");
    }

    private Progress progress(String studentId, String videoClassId) {
        return progress.computeIfAbsent(studentId + "/" + videoClassId, k -> new Progress());
    }

    /** The question markers of a video: [{VideoClassId, QuestionId, QuestionAtDurationInSec}]. */
    private static List<Object> markers(Video v) {
        List<Object> list = new ArrayList<>();
        for (Question q : v.questions) {
            list.add(obj("VideoClassId", v.videoClassId, "QuestionId", q.id, "QuestionAtDurationInSec", q.at));
        }
        return list;
    }

    /** A JSON object from key, value pairs, keeping their order. */
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
