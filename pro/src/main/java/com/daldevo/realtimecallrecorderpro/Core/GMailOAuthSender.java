/*
 * Builds one JavaMail message with a text part and a file attachment, then sends it over SMTP
 * using XOAUTH2. user is the login and the OAuth2 token takes the place of the password. It
 * returns true only when connect and send complete; any failure is thrown to the caller.
 * synchronized allows one send at a time per instance.
 */
package com.daldevo.realtimecallrecorderpro.Core;

import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends one mail with a file attached through Gmail's SMTP server, signed in with the account's
 * OAuth2 token (SASL XOAUTH2) after STARTTLS. The system properties "gmail.smtp.host" and
 * "gmail.smtp.port" point it at another server.
 */
public class GMailOAuthSender {

    public synchronized boolean sendMail(String subject, String body, String user, String oauthToken,
                                         String recipients, String filename) throws Exception {
        Properties props = new Properties();
        // Defaults to smtp.gmail.com on port 587 unless the system properties name another server,
        // as the test server does.
        props.put("mail.smtp.host", System.getProperty("gmail.smtp.host", "smtp.gmail.com"));
        props.put("mail.smtp.port", System.getProperty("gmail.smtp.port", "587"));
        // starttls.enable upgrades the connection when the server offers STARTTLS, without
        // requiring it.
        props.put("mail.smtp.starttls.enable", "true");
        props.put("mail.smtp.auth", "true");
        // Limits sign-in to XOAUTH2, so the password given to connect is sent as the bearer token
        // in the initial response.
        props.put("mail.smtp.auth.mechanisms", "XOAUTH2");
        // getInstance makes a new session each call, so this call's host and port always apply.
        Session session = Session.getInstance(props);

        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(user));
        message.setSubject(subject);
        // recipients may be a comma-separated list; a malformed address makes parse throw
        // AddressException.
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));

        MimeBodyPart text = new MimeBodyPart();
        text.setText(body);
        MimeBodyPart attachment = new MimeBodyPart();
        FileDataSource source = new FileDataSource(filename);
        attachment.setDataHandler(new DataHandler(source));
        // The attachment's file name is the last part of the path, e.g. "/dir/In_1.3gp" gives
        // "In_1.3gp".
        attachment.setFileName(source.getName());
        Multipart multipart = new MimeMultipart();
        multipart.addBodyPart(text);
        multipart.addBodyPart(attachment);
        message.setContent(multipart);

        Transport transport = session.getTransport("smtp");
        try {
            transport.connect(user, oauthToken);
            transport.sendMessage(message, message.getAllRecipients());
        } finally {
            transport.close();
        }
        return true;
    }
}
