// Stand-in for ML Kit's com.google.mlkit.vision.barcode.common.Barcode: one code read by ZXing,
// with ML Kit's public FORMAT_* and TYPE_* values and the value types ZXing's ResultParser finds.
package com.google.mlkit.vision.barcode.common;

import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.URIParsedResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Unlike ML Kit's Barcode, this one gives no bounding box or corner points, and no value is ever
 * typed TYPE_DRIVER_LICENSE, since no branch of the switch below sets it.
 */
public class Barcode {

    public static final int FORMAT_UNKNOWN = -1;
    public static final int FORMAT_ALL_FORMATS = 0;
    public static final int FORMAT_CODE_128 = 1;
    public static final int FORMAT_CODE_39 = 2;
    public static final int FORMAT_CODE_93 = 4;
    public static final int FORMAT_CODABAR = 8;
    public static final int FORMAT_DATA_MATRIX = 16;
    public static final int FORMAT_EAN_13 = 32;
    public static final int FORMAT_EAN_8 = 64;
    public static final int FORMAT_ITF = 128;
    public static final int FORMAT_QR_CODE = 256;
    public static final int FORMAT_UPC_A = 512;
    public static final int FORMAT_UPC_E = 1024;
    public static final int FORMAT_PDF417 = 2048;
    public static final int FORMAT_AZTEC = 4096;

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_CONTACT_INFO = 1;
    public static final int TYPE_EMAIL = 2;
    public static final int TYPE_ISBN = 3;
    public static final int TYPE_PHONE = 4;
    public static final int TYPE_PRODUCT = 5;
    public static final int TYPE_SMS = 6;
    public static final int TYPE_TEXT = 7;
    public static final int TYPE_URL = 8;
    public static final int TYPE_WIFI = 9;
    public static final int TYPE_GEO = 10;
    public static final int TYPE_CALENDAR_EVENT = 11;
    public static final int TYPE_DRIVER_LICENSE = 12;

    private final int format;
    private final String rawValue;
    private final String displayValue;
    private int valueType;
    private ContactInfo contactInfo;
    private Email email;
    private Phone phone;
    private Sms sms;
    private UrlBookmark url;
    private GeoPoint geoPoint;
    private CalendarEvent calendarEvent;

    /** A code decoded by ZXing (ML Kit builds its Barcode from its own detector's result). */
    public Barcode(Result result) {
        rawValue = result.getText();
        format = formatOf(result.getBarcodeFormat());
        ParsedResult parsed = ResultParser.parseResult(result);
        displayValue = parsed.getDisplayResult();
        switch (parsed.getType()) {
            case ADDRESSBOOK:
                valueType = TYPE_CONTACT_INFO;
                contactInfo = new ContactInfo((AddressBookParsedResult) parsed);
                break;
            case EMAIL_ADDRESS:
                valueType = TYPE_EMAIL;
                EmailAddressParsedResult mail = (EmailAddressParsedResult) parsed;
                email = new Email(first(mail.getTos()), mail.getSubject(), mail.getBody());
                break;
            case TEL:
                valueType = TYPE_PHONE;
                phone = new Phone(((TelParsedResult) parsed).getNumber());
                break;
            case SMS:
                valueType = TYPE_SMS;
                SMSParsedResult message = (SMSParsedResult) parsed;
                sms = new Sms(first(message.getNumbers()), message.getBody());
                break;
            case URI:
                // ML Kit types only web addresses as URLs; other schemes (upi:, market:, ...) are text.
                String uri = ((URIParsedResult) parsed).getURI();
                String lower = uri.toLowerCase(Locale.ROOT);
                if (lower.startsWith("http://") || lower.startsWith("https://")) {
                    valueType = TYPE_URL;
                    url = new UrlBookmark(uri);
                } else {
                    valueType = TYPE_TEXT;
                }
                break;
            case GEO:
                valueType = TYPE_GEO;
                GeoParsedResult geo = (GeoParsedResult) parsed;
                geoPoint = new GeoPoint(geo.getLatitude(), geo.getLongitude());
                break;
            case CALENDAR:
                valueType = TYPE_CALENDAR_EVENT;
                calendarEvent = new CalendarEvent((CalendarParsedResult) parsed, rawValue);
                break;
            case PRODUCT:
                valueType = TYPE_PRODUCT;
                break;
            case ISBN:
                valueType = TYPE_ISBN;
                break;
            // Only the type is set here: ML Kit's Barcode also offers getWifi with the network
            // name, password and encryption type, which this one has no member for.
            case WIFI:
                valueType = TYPE_WIFI;
                break;
            default:
                valueType = TYPE_TEXT;
        }
    }

    private static int formatOf(com.google.zxing.BarcodeFormat f) {
        switch (f) {
            case AZTEC: return FORMAT_AZTEC;
            case CODABAR: return FORMAT_CODABAR;
            case CODE_39: return FORMAT_CODE_39;
            case CODE_93: return FORMAT_CODE_93;
            case CODE_128: return FORMAT_CODE_128;
            case DATA_MATRIX: return FORMAT_DATA_MATRIX;
            case EAN_8: return FORMAT_EAN_8;
            case EAN_13: return FORMAT_EAN_13;
            case ITF: return FORMAT_ITF;
            case PDF_417: return FORMAT_PDF417;
            case QR_CODE: return FORMAT_QR_CODE;
            case UPC_A: return FORMAT_UPC_A;
            case UPC_E: return FORMAT_UPC_E;
            default: return FORMAT_UNKNOWN;
        }
    }

    private static String first(String[] values) {
        return values != null && values.length > 0 ? values[0] : null;
    }

    public int getFormat() {
        return format;
    }

    public int getValueType() {
        return valueType;
    }

    public String getRawValue() {
        return rawValue;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public ContactInfo getContactInfo() {
        return contactInfo;
    }

    public Email getEmail() {
        return email;
    }

    public Phone getPhone() {
        return phone;
    }

    public Sms getSms() {
        return sms;
    }

    public UrlBookmark getUrl() {
        return url;
    }

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    public CalendarEvent getCalendarEvent() {
        return calendarEvent;
    }

    /**
     * ML Kit's ContactInfo also gives URLs, and its PersonName also splits the name into first,
     * middle, last, prefix and suffix; this one keeps only the formatted name, organization,
     * title, phones, emails and addresses.
     */
    public static class ContactInfo {
        private final PersonName name;
        private final String organization, title;
        private final List<Phone> phones = new ArrayList<>();
        private final List<Email> emails = new ArrayList<>();
        private final List<Address> addresses = new ArrayList<>();

        ContactInfo(AddressBookParsedResult card) {
            String formatted = first(card.getNames());
            name = formatted == null ? null : new PersonName(formatted);
            organization = card.getOrg();
            title = card.getTitle();
            if (card.getPhoneNumbers() != null) {
                for (String number : card.getPhoneNumbers()) phones.add(new Phone(number));
            }
            if (card.getEmails() != null) {
                for (String address : card.getEmails()) emails.add(new Email(address, null, null));
            }
            if (card.getAddresses() != null) {
                for (String address : card.getAddresses()) addresses.add(new Address(address.split("\n")));
            }
        }

        public PersonName getName() {
            return name;
        }

        public String getOrganization() {
            return organization;
        }

        public String getTitle() {
            return title;
        }

        public List<Phone> getPhones() {
            return phones;
        }

        public List<Email> getEmails() {
            return emails;
        }

        public List<Address> getAddresses() {
            return addresses;
        }
    }

    public static class PersonName {
        private final String formattedName;

        PersonName(String formattedName) {
            this.formattedName = formattedName;
        }

        public String getFormattedName() {
            return formattedName;
        }
    }

    public static class Address {
        private final String[] addressLines;

        Address(String[] addressLines) {
            this.addressLines = addressLines;
        }

        public String[] getAddressLines() {
            return addressLines;
        }
    }

    public static class Email {
        private final String address, subject, body;

        Email(String address, String subject, String body) {
            this.address = address;
            this.subject = subject;
            this.body = body;
        }

        public String getAddress() {
            return address;
        }

        public String getSubject() {
            return subject;
        }

        public String getBody() {
            return body;
        }
    }

    /**
     * ML Kit's Phone and Email also carry a type such as home or work; here Phone keeps only the
     * number and Email only address, subject and body.
     */
    public static class Phone {
        private final String number;

        Phone(String number) {
            this.number = number;
        }

        public String getNumber() {
            return number;
        }
    }

    public static class Sms {
        private final String phoneNumber, message;

        Sms(String phoneNumber, String message) {
            this.phoneNumber = phoneNumber;
            this.message = message;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * ML Kit's UrlBookmark also has a title; this one holds only the URL.
     */
    public static class UrlBookmark {
        private final String url;

        UrlBookmark(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class GeoPoint {
        private final double lat, lng;

        GeoPoint(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }

    /**
     * ML Kit's CalendarEvent also gives the organizer, which this one does not keep.
     */
    public static class CalendarEvent {
        private static final Pattern STATUS = Pattern.compile("(?im)^STATUS:(.*)$");
        private final String summary, description, location, status;
        private final CalendarDateTime start, end;

        CalendarEvent(CalendarParsedResult event, String raw) {
            summary = event.getSummary();
            description = event.getDescription();
            location = event.getLocation();
            start = dateTime("DTSTART", raw);
            end = dateTime("DTEND", raw);
            // ZXing's parser leaves STATUS out; it is read from the VEVENT text.
            Matcher m = STATUS.matcher(raw);
            status = m.find() ? m.group(1).trim() : null;
        }

        /** The value of the VEVENT's DTSTART or DTEND line (null when the line is missing). */
        private static CalendarDateTime dateTime(String name, String raw) {
            Matcher m = Pattern.compile("(?im)^" + name + "[^:\\r\\n]*:(.*)$").matcher(raw);
            return m.find() ? new CalendarDateTime(m.group(1).trim()) : null;
        }

        public String getSummary() {
            return summary;
        }

        public String getDescription() {
            return description;
        }

        public String getLocation() {
            return location;
        }

        public String getStatus() {
            return status;
        }

        public CalendarDateTime getStart() {
            return start;
        }

        public CalendarDateTime getEnd() {
            return end;
        }
    }

    /** A point in time of a calendar event, as the code gives it (20300101T100000Z, 20300101). */
    public static class CalendarDateTime {
        /**
         * Only the text is kept, where ML Kit's CalendarDateTime also gives year, month, day,
         * hours, minutes, seconds and whether the time is UTC.
         */
        private final String rawValue;

        CalendarDateTime(String rawValue) {
            this.rawValue = rawValue;
        }

        public String getRawValue() {
            return rawValue;
        }
    }
}
