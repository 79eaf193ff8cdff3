/*
 * Checks that Article.parseArticles turns each entry of a reply's response.Participations array
 * into one Article, in order, and gives null for input it cannot read. Robolectric lets the
 * Android classes run on the JVM.
 */
package com.valnetec.ar.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    @Test
    public void participationsReplyGivesItsArticles() {
        // The first entry carries an Operation, whose id, title, description and badge fill the
        // Article, while participation_etat and participation_id come from the entry itself.
        ArrayList<Article> articles = Article.parseArticles("{\"header\":{\"status\":\"OK\",\"messages\":\"\"},"
                + "\"response\":{\"Participations\":[{\"participation_etat\":true,\"participation_id\":12,"
                + "\"Operation\":{\"id\":5,\"title\":\"Derb Ghalef\",\"description\":\"Souk\",\"badge\":\"wifi.png\"}},"
                + "{\"participation_etat\":false,\"participation_id\":13}]}}");

        assertEquals(2, articles.size());
        Article article = articles.get(0);
        assertTrue(article.wasRead());
        assertEquals(12, article.getParticipation());
        assertEquals(5, article.getId());
        assertEquals("Derb Ghalef", article.getTitle());
        assertEquals("Souk", article.getDescription());
        assertEquals("http://media.example/wifi.png", article.getThumbnail());
        // An entry without its operation is kept as null.
        assertNull(articles.get(1));
    }

    @Test
    public void malformedRepliesGiveNull() {
        // Null input, a response without Participations and text that is not JSON all give null
        // rather than an empty list.
        assertNull(Article.parseArticles(null));
        assertNull(Article.parseArticles("{\"response\":{}}"));
        assertNull(Article.parseArticles("not json"));
    }
}
