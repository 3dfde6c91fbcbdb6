DROP TABLE IF EXISTS example_page;
CREATE TABLE example_page (id INTEGER PRIMARY KEY, name VARCHAR(50) NOT NULL, changed DATE NOT NULL);
INSERT INTO example_page VALUES (1, 'index', '2024-01-10'), (2, 'delivery', '2024-02-20'), (3, 'contacts', '2024-03-30');
