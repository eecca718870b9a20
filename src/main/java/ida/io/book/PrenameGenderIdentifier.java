/*
 * Classifies a string as a likely female or male first name by checking whether its trimmed,
 * lowercased tail matches any entry in one of two fixed suffix sets. The static initializer fills
 * both sets once when the class is loaded, and no shown method changes them afterwards, so every
 * public method only reads them. isFemale and isMale each reject null or empty input, trim it, and
 * hand it with their own set to the private endsWith helper. hasPrenameSuffix combines the two
 * checks. There is no instance state, so callers use the static methods directly and need no
 * particular call order.
 */
package ida.io.book;

import java.util.HashSet;
import java.util.Set;

/**
 * Tries to guess gender using typical prename suffixes. Author references
 * parsed from bibliographies do not provide detailed information on author
 * names and first or last name. Therefore, this class tries to identify typical
 * prename suffixes for male and female names (e.g., '-a' as with 'Anna'
 * typically denotes a female name).
 */
public class PrenameGenderIdentifier {

    /**
     * Lowercase tails that mark a first name as female. A name matches when it ends with any one
     * of them, so each entry is a literal tail rather than a pattern. A short entry of one or two
     * letters widens the match to every name with that ending.
     */
    private static final Set<String> femaleNameEndings = new HashSet<>();
    /**
     * Lowercase tails that mark a first name as male, matched the same way as the female set. The
     * two sets are checked independently, so a name carrying a tail from each set makes isMale and
     * isFemale both return true.
     */
    private static final Set<String> maleNameEndings = new HashSet<>();

    static {
        // FEMALE
        femaleNameEndings.add("aby");
        // Every entry is stored in lowercase because endsWith lowercases the name before
        // comparing, so an entry containing an uppercase letter would never match. A repeated add
        // call would do no harm, since a HashSet keeps only one copy.
        femaleNameEndings.add("aela");
        femaleNameEndings.add("aele");
        // Near-identical tails are told apart by the letters before the shared part. Lowercased,
        // 'Dagmar' ends with 'agmar' here, while no male entry such as 'egmar', 'igmar' or 'omar'
        // is a tail of it, so only the female check succeeds.
        femaleNameEndings.add("agmar");
        femaleNameEndings.add("ahel");
        femaleNameEndings.add("aike");
        femaleNameEndings.add("aila");
        femaleNameEndings.add("aja");
        femaleNameEndings.add("alija");
        femaleNameEndings.add("alin");
        femaleNameEndings.add("alja");
        femaleNameEndings.add("alli");
        femaleNameEndings.add("ally");
        // 'Almut' ends with this entry, but 'Helmut' does not; it ends with the male 'elmut'
        // instead, so the two sets differ only in the vowel before 'lmut'.
        femaleNameEndings.add("almut");
        femaleNameEndings.add("almuth");
        femaleNameEndings.add("anan");
        femaleNameEndings.add("ane");
        femaleNameEndings.add("ani");
        femaleNameEndings.add("anke");
        femaleNameEndings.add("aola");
        femaleNameEndings.add("aren");
        femaleNameEndings.add("arin");
        femaleNameEndings.add("aris");
        femaleNameEndings.add("ary");
        femaleNameEndings.add("atali");
        femaleNameEndings.add("ate");
        femaleNameEndings.add("aud");
        femaleNameEndings.add("aut");
        femaleNameEndings.add("ay");
        femaleNameEndings.add("ba");
        femaleNameEndings.add("bel");
        femaleNameEndings.add("bet");
        femaleNameEndings.add("beth");
        femaleNameEndings.add("bi");
        femaleNameEndings.add("bke");
        femaleNameEndings.add("borg");
        femaleNameEndings.add("ca");
        femaleNameEndings.add("cale");
        femaleNameEndings.add("cilli");
        femaleNameEndings.add("cilly");
        femaleNameEndings.add("cja");
        femaleNameEndings.add("cke");
        femaleNameEndings.add("cole");
        femaleNameEndings.add("conny");
        femaleNameEndings.add("cy");
        femaleNameEndings.add("dda");
        femaleNameEndings.add("de");
        femaleNameEndings.add("del");
        femaleNameEndings.add("dele");
        femaleNameEndings.add("des");
        femaleNameEndings.add("dija");
        femaleNameEndings.add("diko");
        femaleNameEndings.add("din");
        femaleNameEndings.add("dit");
        femaleNameEndings.add("dja");
        femaleNameEndings.add("dl");
        femaleNameEndings.add("dore");
        femaleNameEndings.add("doris");
        femaleNameEndings.add("ea");
        femaleNameEndings.add("echen");
        femaleNameEndings.add("eda");
        femaleNameEndings.add("edwig");
        femaleNameEndings.add("een");
        femaleNameEndings.add("efa");
        femaleNameEndings.add("eid");
        femaleNameEndings.add("eig");
        femaleNameEndings.add("eike");
        femaleNameEndings.add("eila");
        femaleNameEndings.add("eke");
        femaleNameEndings.add("elin");
        femaleNameEndings.add("ell");
        femaleNameEndings.add("elli");
        femaleNameEndings.add("elly");
        femaleNameEndings.add("eni");
        femaleNameEndings.add("enke");
        femaleNameEndings.add("enni");
        femaleNameEndings.add("eres");
        femaleNameEndings.add("eri");
        femaleNameEndings.add("ermin");
        femaleNameEndings.add("ese");
        femaleNameEndings.add("ete");
        femaleNameEndings.add("etel");
        femaleNameEndings.add("ett");
        femaleNameEndings.add("fanny");
        femaleNameEndings.add("fe");
        femaleNameEndings.add("fi");
        femaleNameEndings.add("ga");
        femaleNameEndings.add("gard");
        femaleNameEndings.add("gart");
        femaleNameEndings.add("gda");
        femaleNameEndings.add("gela");
        femaleNameEndings.add("gerdi");
        femaleNameEndings.add("geza");
        femaleNameEndings.add("gid");
        femaleNameEndings.add("git");
        femaleNameEndings.add("gnes");
        femaleNameEndings.add("got");
        femaleNameEndings.add("gried");
        femaleNameEndings.add("gund");
        femaleNameEndings.add("gy");
        femaleNameEndings.add("hanny");
        femaleNameEndings.add("hda");
        femaleNameEndings.add("he");
        femaleNameEndings.add("hedi");
        femaleNameEndings.add("hedy");
        femaleNameEndings.add("hee");
        femaleNameEndings.add("henny");
        femaleNameEndings.add("hi");
        femaleNameEndings.add("hrin");
        femaleNameEndings.add("hy");
        femaleNameEndings.add("ia");
        femaleNameEndings.add("ida");
        femaleNameEndings.add("idi");
        femaleNameEndings.add("ie");
        femaleNameEndings.add("iela");
        femaleNameEndings.add("iet");
        femaleNameEndings.add("ifer");
        femaleNameEndings.add("ild");
        femaleNameEndings.add("ile");
        femaleNameEndings.add("ili");
        femaleNameEndings.add("ind");
        femaleNameEndings.add("indy");
        femaleNameEndings.add("ine");
        femaleNameEndings.add("ines");
        femaleNameEndings.add("iola");
        femaleNameEndings.add("ion");
        femaleNameEndings.add("ire");
        femaleNameEndings.add("iree");
        femaleNameEndings.add("irene");
        femaleNameEndings.add("iris");
        // 'Kirsten' ends with this entry, while 'Carsten' and 'Torsten' end with the male 'arsten'
        // and 'orsten'. Neither male entry is a tail of 'kirsten', so the shared 'rsten' ending
        // does not cause a double match.
        femaleNameEndings.add("irsten");
        femaleNameEndings.add("ise");
        femaleNameEndings.add("istin");
        femaleNameEndings.add("ith");
        femaleNameEndings.add("itt");
        femaleNameEndings.add("jam");
        femaleNameEndings.add("je");
        femaleNameEndings.add("jenny");
        femaleNameEndings.add("ka");
        femaleNameEndings.add("kati");
        femaleNameEndings.add("ken");
        femaleNameEndings.add("kla");
        femaleNameEndings.add("lda");
        femaleNameEndings.add("len");
        femaleNameEndings.add("lene");
        femaleNameEndings.add("lice");
        femaleNameEndings.add("lies");
        femaleNameEndings.add("lif");
        femaleNameEndings.add("lilian");
        femaleNameEndings.add("lilija");
        femaleNameEndings.add("lilli");
        femaleNameEndings.add("lilly");
        femaleNameEndings.add("lilo");
        femaleNameEndings.add("lis");
        femaleNameEndings.add("liz");
        femaleNameEndings.add("lke");
        femaleNameEndings.add("lla");
        femaleNameEndings.add("lle");
        femaleNameEndings.add("loni");
        femaleNameEndings.add("lore");
        femaleNameEndings.add("lse");
        femaleNameEndings.add("lten");
        femaleNameEndings.add("ma");
        femaleNameEndings.add("mandy");
        femaleNameEndings.add("me");
        femaleNameEndings.add("mela");
        femaleNameEndings.add("men");
        femaleNameEndings.add("mila");
        femaleNameEndings.add("mke");
        femaleNameEndings.add("mmi");
        femaleNameEndings.add("my");
        // As an example, 'Anna' lowercases to 'anna', which ends with 'na', so isFemale returns
        // true. None of the male entries ending in 'a', such as 'bela' or 'kola', is a tail of
        // 'anna', so isMale returns false.
        femaleNameEndings.add("na");
        femaleNameEndings.add("nada");
        femaleNameEndings.add("nah");
        femaleNameEndings.add("nce");
        femaleNameEndings.add("nchen");
        femaleNameEndings.add("nda");
        femaleNameEndings.add("ndi");
        femaleNameEndings.add("neli");
        femaleNameEndings.add("nep");
        femaleNameEndings.add("net");
        femaleNameEndings.add("nge");
        femaleNameEndings.add("nin");
        femaleNameEndings.add("nja");
        femaleNameEndings.add("nne");
        femaleNameEndings.add("nor");
        femaleNameEndings.add("nore");
        femaleNameEndings.add("nri");
        femaleNameEndings.add("nur");
        femaleNameEndings.add("oda");
        femaleNameEndings.add("olav");
        femaleNameEndings.add("one");
        femaleNameEndings.add("ores");
        femaleNameEndings.add("pil");
        femaleNameEndings.add("ra");
        femaleNameEndings.add("rah");
        femaleNameEndings.add("ral");
        femaleNameEndings.add("rda");
        femaleNameEndings.add("ret");
        femaleNameEndings.add("riam");
        femaleNameEndings.add("rid");
        femaleNameEndings.add("riele");
        femaleNameEndings.add("rija");
        femaleNameEndings.add("rike");
        femaleNameEndings.add("rit");
        femaleNameEndings.add("rix");
        femaleNameEndings.add("rja");
        femaleNameEndings.add("rjan");
        femaleNameEndings.add("rla");
        femaleNameEndings.add("rle");
        femaleNameEndings.add("rmi");
        femaleNameEndings.add("rola");
        femaleNameEndings.add("rolin");
        femaleNameEndings.add("rose");
        femaleNameEndings.add("rstin");
        femaleNameEndings.add("rte");
        femaleNameEndings.add("rti");
        femaleNameEndings.add("rud");
        femaleNameEndings.add("run");
        femaleNameEndings.add("ruth");
        femaleNameEndings.add("sa");
        femaleNameEndings.add("sandy");
        femaleNameEndings.add("sann");
        femaleNameEndings.add("scha");
        femaleNameEndings.add("schen");
        femaleNameEndings.add("sel");
        femaleNameEndings.add("sela");
        femaleNameEndings.add("semin");
        femaleNameEndings.add("sen");
        femaleNameEndings.add("si");
        femaleNameEndings.add("silja");
        femaleNameEndings.add("sl");
        femaleNameEndings.add("smin");
        femaleNameEndings.add("ste");
        femaleNameEndings.add("stel");
        femaleNameEndings.add("sther");
        femaleNameEndings.add("sti");
        femaleNameEndings.add("susan");
        femaleNameEndings.add("sy");
        femaleNameEndings.add("szenz");
        femaleNameEndings.add("ta");
        femaleNameEndings.add("tal");
        femaleNameEndings.add("tas");
        femaleNameEndings.add("tchen");
        femaleNameEndings.add("tha");
        femaleNameEndings.add("tice");
        femaleNameEndings.add("tilly");
        femaleNameEndings.add("tja");
        femaleNameEndings.add("tl");
        femaleNameEndings.add("trice");
        femaleNameEndings.add("trin");
        femaleNameEndings.add("trudi");
        femaleNameEndings.add("tte");
        femaleNameEndings.add("tti");
        femaleNameEndings.add("ty");
        // Single-letter entry: any name whose last character is 'u' after lowercasing counts as
        // female, whatever comes before it.
        femaleNameEndings.add("u");
        femaleNameEndings.add("ue");
        femaleNameEndings.add("uela");
        femaleNameEndings.add("uke");
        femaleNameEndings.add("ula");
        femaleNameEndings.add("uni");
        femaleNameEndings.add("uran");
        femaleNameEndings.add("urg");
        femaleNameEndings.add("urten");
        femaleNameEndings.add("use");
        femaleNameEndings.add("ute");
        femaleNameEndings.add("va");
        femaleNameEndings.add("vi");
        femaleNameEndings.add("vim");
        femaleNameEndings.add("wa");
        femaleNameEndings.add("xa");
        femaleNameEndings.add("ya");
        femaleNameEndings.add("yem");
        femaleNameEndings.add("yla");
        femaleNameEndings.add("yn");
        femaleNameEndings.add("yne");
        femaleNameEndings.add("yse");
        femaleNameEndings.add("yten");
        femaleNameEndings.add("ze");
        // Because the input is lowercased first, a name written with a capital umlaut still
        // reaches this lowercase form before the comparison. These literals only equal the input's
        // characters if the source file is compiled with the same character encoding it was saved
        // in.
        femaleNameEndings.add("äre"); // ä encoding
        femaleNameEndings.add("äte"); // ä encoding
        femaleNameEndings.add("ül"); // ü encoding
        femaleNameEndings.add("ürkan"); // ü encoding

        // MALE
        maleNameEndings.add(")");
        // With ')' and '.' in this set, any string ending in either character, such as an
        // abbreviated initial 'J.', makes isMale return true. No female entry ends in either
        // character, so isFemale returns false for such a string.
        maleNameEndings.add(".");
        maleNameEndings.add("aas");
        maleNameEndings.add("ad");
        maleNameEndings.add("ael");
        maleNameEndings.add("af");
        maleNameEndings.add("afa");
        maleNameEndings.add("ag");
        maleNameEndings.add("ai");
        maleNameEndings.add("aiko");
        maleNameEndings.add("ail");
        maleNameEndings.add("ajo");
        maleNameEndings.add("akan");
        maleNameEndings.add("ald");
        maleNameEndings.add("ami");
        maleNameEndings.add("amin");
        maleNameEndings.add("and");
        maleNameEndings.add("anz");
        maleNameEndings.add("armin");
        maleNameEndings.add("arsten");
        maleNameEndings.add("arten");
        maleNameEndings.add("asan");
        maleNameEndings.add("at");
        maleNameEndings.add("ax");
        maleNameEndings.add("az");
        maleNameEndings.add("b");
        maleNameEndings.add("ban");
        maleNameEndings.add("bas");
        maleNameEndings.add("bby");
        maleNameEndings.add("bela");
        maleNameEndings.add("ben");
        maleNameEndings.add("bian");
        maleNameEndings.add("bin");
        maleNameEndings.add("bor");
        // 'Boris' matches this full entry. The female entries 'doris', 'iris' and 'aris' are not
        // tails of 'boris', because the letter before 'ris' differs.
        maleNameEndings.add("boris");
        maleNameEndings.add("bri");
        maleNameEndings.add("c");
        maleNameEndings.add("cal");
        maleNameEndings.add("can");
        maleNameEndings.add("car");
        maleNameEndings.add("cati");
        maleNameEndings.add("cel");
        maleNameEndings.add("cep");
        maleNameEndings.add("ch");
        maleNameEndings.add("chel");
        maleNameEndings.add("cis");
        maleNameEndings.add("co");
        maleNameEndings.add("dal");
        maleNameEndings.add("dam");
        maleNameEndings.add("dan");
        maleNameEndings.add("danny");
        maleNameEndings.add("dar");
        maleNameEndings.add("ddy");
        maleNameEndings.add("dem");
        maleNameEndings.add("denny");
        maleNameEndings.add("der");
        maleNameEndings.add("dim");
        maleNameEndings.add("do");
        maleNameEndings.add("dolin");
        maleNameEndings.add("don");
        maleNameEndings.add("dor");
        maleNameEndings.add("dr");
        maleNameEndings.add("dre");
        maleNameEndings.add("dree");
        maleNameEndings.add("dres");
        maleNameEndings.add("dt");
        maleNameEndings.add("dur");
        maleNameEndings.add("dusan");
        maleNameEndings.add("eas");
        maleNameEndings.add("eer");
        maleNameEndings.add("ef");
        maleNameEndings.add("egmar");
        maleNameEndings.add("ei");
        maleNameEndings.add("eif");
        maleNameEndings.add("eiko");
        maleNameEndings.add("eit");
        // 'Helmut' lowercases to 'helmut', which ends with this entry. A tail only matches when
        // every character lines up, so 'elmut' is not a tail of 'helmuth', and that spelling needs
        // the separate entry below.
        maleNameEndings.add("elmut");
        maleNameEndings.add("elmuth");
        maleNameEndings.add("elo");
        maleNameEndings.add("emar");
        maleNameEndings.add("enan");
        maleNameEndings.add("end");
        maleNameEndings.add("eo");
        maleNameEndings.add("eon");
        maleNameEndings.add("eorg");
        maleNameEndings.add("erd");
        maleNameEndings.add("erg");
        maleNameEndings.add("erin");
        maleNameEndings.add("erkan");
        maleNameEndings.add("ert");
        // Example: 'Peter' lowercases to 'peter' and ends with 'eter', so isMale is true. No
        // female entry is a tail of 'peter', so isFemale is false.
        maleNameEndings.add("eter");
        maleNameEndings.add("ether");
        maleNameEndings.add("etin");
        maleNameEndings.add("ev");
        maleNameEndings.add("ex");
        maleNameEndings.add("ey");
        maleNameEndings.add("fan");
        maleNameEndings.add("fen");
        maleNameEndings.add("ferdi");
        maleNameEndings.add("ff");
        maleNameEndings.add("ffer");
        maleNameEndings.add("fried");
        maleNameEndings.add("gan");
        maleNameEndings.add("gar");
        maleNameEndings.add("gen");
        maleNameEndings.add("ger");
        maleNameEndings.add("gi");
        maleNameEndings.add("gin");
        maleNameEndings.add("giz");
        maleNameEndings.add("go");
        maleNameEndings.add("gon");
        maleNameEndings.add("gor");
        maleNameEndings.add("ham");
        maleNameEndings.add("han");
        maleNameEndings.add("hann");
        maleNameEndings.add("hanni");
        maleNameEndings.add("har");
        maleNameEndings.add("hard");
        maleNameEndings.add("hart");
        maleNameEndings.add("hdi");
        maleNameEndings.add("hem");
        maleNameEndings.add("hies");
        maleNameEndings.add("hilo");
        maleNameEndings.add("him");
        maleNameEndings.add("hin");
        maleNameEndings.add("hmar");
        maleNameEndings.add("hmut");
        maleNameEndings.add("hn");
        maleNameEndings.add("ht");
        maleNameEndings.add("hur");
        maleNameEndings.add("ias");
        maleNameEndings.add("icha");
        maleNameEndings.add("iel");
        maleNameEndings.add("igmar");
        maleNameEndings.add("ih");
        maleNameEndings.add("ijan");
        maleNameEndings.add("ijo");
        maleNameEndings.add("ill");
        maleNameEndings.add("imar");
        maleNameEndings.add("ini");
        maleNameEndings.add("inz");
        maleNameEndings.add("io");
        maleNameEndings.add("ior");
        maleNameEndings.add("ip");
        maleNameEndings.add("ir");
        maleNameEndings.add("iri");
        maleNameEndings.add("irmin");
        maleNameEndings.add("itali");
        maleNameEndings.add("itel");
        maleNameEndings.add("iza");
        maleNameEndings.add("j");
        maleNameEndings.add("jann");
        maleNameEndings.add("jko");
        maleNameEndings.add("jose");
        maleNameEndings.add("k");
        maleNameEndings.add("kar");
        maleNameEndings.add("kard");
        maleNameEndings.add("kart");
        maleNameEndings.add("kas");
        maleNameEndings.add("ker");
        maleNameEndings.add("ki");
        maleNameEndings.add("kilian");
        maleNameEndings.add("kmar");
        maleNameEndings.add("kola");
        maleNameEndings.add("kt");
        maleNameEndings.add("lah");
        maleNameEndings.add("lal");
        maleNameEndings.add("lan");
        maleNameEndings.add("las");
        maleNameEndings.add("les");
        maleNameEndings.add("lf");
        maleNameEndings.add("lge");
        maleNameEndings.add("liam");
        maleNameEndings.add("lil");
        maleNameEndings.add("lim");
        maleNameEndings.add("lix");
        maleNameEndings.add("lko");
        maleNameEndings.add("llmut");
        maleNameEndings.add("llmuth");
        maleNameEndings.add("lm");
        maleNameEndings.add("lmar");
        maleNameEndings.add("ls");
        maleNameEndings.add("lte");
        maleNameEndings.add("lter");
        maleNameEndings.add("lther");
        maleNameEndings.add("mal");
        maleNameEndings.add("man");
        maleNameEndings.add("mann");
        maleNameEndings.add("mas");
        maleNameEndings.add("med");
        maleNameEndings.add("mer");
        maleNameEndings.add("mes");
        maleNameEndings.add("met");
        maleNameEndings.add("mian");
        maleNameEndings.add("mike");
        maleNameEndings.add("mil");
        maleNameEndings.add("milian");
        maleNameEndings.add("mm");
        maleNameEndings.add("mo");
        maleNameEndings.add("mon");
        maleNameEndings.add("mre");
        maleNameEndings.add("mund");
        maleNameEndings.add("nar");
        maleNameEndings.add("nard");
        maleNameEndings.add("nas");
        maleNameEndings.add("ner");
        maleNameEndings.add("neth");
        maleNameEndings.add("ng");
        maleNameEndings.add("ngmar");
        maleNameEndings.add("nian");
        maleNameEndings.add("nid");
        maleNameEndings.add("niele");
        maleNameEndings.add("nig");
        maleNameEndings.add("niko");
        maleNameEndings.add("nilo");
        maleNameEndings.add("nim");
        maleNameEndings.add("nis");
        maleNameEndings.add("njo");
        maleNameEndings.add("nko");
        maleNameEndings.add("nnes");
        maleNameEndings.add("no");
        maleNameEndings.add("non");
        maleNameEndings.add("not");
        maleNameEndings.add("nry");
        maleNameEndings.add("ns");
        maleNameEndings.add("nt");
        maleNameEndings.add("nte");
        maleNameEndings.add("nter");
        maleNameEndings.add("nther");
        maleNameEndings.add("ntin");
        maleNameEndings.add("nud");
        maleNameEndings.add("nut");
        maleNameEndings.add("nzenz");
        maleNameEndings.add("ochen");
        maleNameEndings.add("of");
        maleNameEndings.add("ois");
        maleNameEndings.add("ol");
        maleNameEndings.add("old");
        maleNameEndings.add("oli");
        maleNameEndings.add("olo");
        maleNameEndings.add("om");
        maleNameEndings.add("omar");
        maleNameEndings.add("ond");
        maleNameEndings.add("ony");
        maleNameEndings.add("oran");
        maleNameEndings.add("ord");
        maleNameEndings.add("orsten");
        maleNameEndings.add("os");
        maleNameEndings.add("ott");
        maleNameEndings.add("oud");
        maleNameEndings.add("oy");
        maleNameEndings.add("pan");
        maleNameEndings.add("par");
        maleNameEndings.add("pe");
        maleNameEndings.add("ph");
        maleNameEndings.add("phen");
        maleNameEndings.add("pher");
        maleNameEndings.add("po");
        maleNameEndings.add("pp");
        maleNameEndings.add("ram");
        maleNameEndings.add("rard");
        maleNameEndings.add("rdy");
        maleNameEndings.add("red");
        maleNameEndings.add("redi");
        maleNameEndings.add("redy");
        maleNameEndings.add("rem");
        maleNameEndings.add("renz");
        maleNameEndings.add("reza");
        maleNameEndings.add("rge");
        maleNameEndings.add("rian");
        maleNameEndings.add("rif");
        maleNameEndings.add("rko");
        maleNameEndings.add("rl");
        maleNameEndings.add("rlo");
        maleNameEndings.add("rm");
        maleNameEndings.add("rn");
        maleNameEndings.add("rnd");
        maleNameEndings.add("rne");
        maleNameEndings.add("ro");
        maleNameEndings.add("ron");
        maleNameEndings.add("ronny");
        maleNameEndings.add("rre");
        maleNameEndings.add("rri");
        maleNameEndings.add("rry");
        maleNameEndings.add("rs");
        maleNameEndings.add("rtin");
        maleNameEndings.add("rwig");
        maleNameEndings.add("rz");
        maleNameEndings.add("sar");
        maleNameEndings.add("silo");
        maleNameEndings.add("slav");
        maleNameEndings.add("so");
        maleNameEndings.add("ssan");
        maleNameEndings.add("st");
        maleNameEndings.add("sun");
        maleNameEndings.add("sut");
        maleNameEndings.add("sz");
        maleNameEndings.add("tan");
        maleNameEndings.add("tar");
        maleNameEndings.add("tav");
        maleNameEndings.add("tian");
        maleNameEndings.add("tila");
        maleNameEndings.add("tilo");
        maleNameEndings.add("tim");
        maleNameEndings.add("tko");
        maleNameEndings.add("tmar");
        maleNameEndings.add("tmut");
        maleNameEndings.add("tmuth");
        maleNameEndings.add("to");
        maleNameEndings.add("ton");
        maleNameEndings.add("toni");
        maleNameEndings.add("tor");
        maleNameEndings.add("tore");
        maleNameEndings.add("tr");
        maleNameEndings.add("tri");
        maleNameEndings.add("ttin");
        maleNameEndings.add("tur");
        maleNameEndings.add("twig");
        maleNameEndings.add("tz");
        maleNameEndings.add("uale");
        maleNameEndings.add("uan");
        maleNameEndings.add("uard");
        maleNameEndings.add("udwig");
        maleNameEndings.add("uel");
        maleNameEndings.add("uf");
        maleNameEndings.add("uis");
        maleNameEndings.add("ul");
        maleNameEndings.add("uli");
        maleNameEndings.add("ulian");
        maleNameEndings.add("ulo");
        maleNameEndings.add("urd");
        maleNameEndings.add("uri");
        maleNameEndings.add("urice");
        maleNameEndings.add("urt");
        maleNameEndings.add("us");
        maleNameEndings.add("ustin");
        maleNameEndings.add("ux");
        maleNameEndings.add("van");
        maleNameEndings.add("vanni");
        maleNameEndings.add("ve");
        maleNameEndings.add("vel");
        maleNameEndings.add("veli");
        maleNameEndings.add("ven");
        maleNameEndings.add("ver");
        maleNameEndings.add("vester");
        maleNameEndings.add("vid");
        maleNameEndings.add("vin");
        maleNameEndings.add("vko");
        maleNameEndings.add("vo");
        maleNameEndings.add("w");
        maleNameEndings.add("wan");
        maleNameEndings.add("ward");
        maleNameEndings.add("we");
        maleNameEndings.add("wel");
        maleNameEndings.add("wen");
        maleNameEndings.add("willi");
        maleNameEndings.add("willy");
        maleNameEndings.add("win");
        maleNameEndings.add("xel");
        maleNameEndings.add("xim");
        maleNameEndings.add("yin");
        maleNameEndings.add("ys");
        maleNameEndings.add("zan");
        maleNameEndings.add("zard");
        maleNameEndings.add("zel");
        maleNameEndings.add("zim");
        maleNameEndings.add("ziz");
        maleNameEndings.add("zlo");
        maleNameEndings.add("zo");
        maleNameEndings.add("zy");
        // These single-character entries behave like the one-letter ASCII entries above: any
        // lowercased name ending in 'ß' or 'é' is treated as male.
        maleNameEndings.add("ß"); // ß encoding
        maleNameEndings.add("é"); // é encoding
        maleNameEndings.add("önke"); // ö encoding
        maleNameEndings.add("ören"); // ö encoding
        maleNameEndings.add("örg"); // ö encoding
        // 'ü' here and the female 'u' are different characters, so a name ending in 'ü' is male
        // while one ending in plain 'u' is female.
        maleNameEndings.add("ü"); // ü encoding
    }

    /**
     * Returns true as soon as the lowercased name ends with any entry of the given set, so the
     * answer depends only on whether some entry matches, not on which one. Each call scans the set
     * linearly, so its cost grows with the number of entries. The name must be non-null, because
     * toLowerCase on null throws; both public callers check this first.
     */
    private static boolean endsWith(String prename, Set<String> endings) {
        // Lowercasing uses the default locale, so the result can depend on platform settings.
        // Under a Turkish locale, for instance, an uppercase 'I' lowercases to a dotless i and
        // then misses entries that contain a plain 'i'.
        prename = prename.toLowerCase();

        // HashSet iteration order is unspecified. That does not matter here, because the loop only
        // reports whether some match exists.
        for (String end : endings) {
            // An entry longer than the name can never be its tail, so short names are matched only
            // by short entries. A whitespace-only input that was trimmed to an empty string
            // matches nothing, because every entry has at least one character.
            if (prename.endsWith(end)) {
                return true;
            }
        }

        // Reached only when no entry is a tail of the name. isFemale and isMale return this value
        // unchanged.
        return false;
    }

    /**
     * Checks if specified string terminates with a typical gender indicative suffix.
     *
     * @param potentialPrename String that may denote a first name.
     * @return True if the given string ends with a typical suffix of a first name, false otherwise.
     */
    public static boolean hasPrenameSuffix(String potentialPrename) {
        // isMale runs first and the || short-circuits, so isFemale is evaluated only when the male
        // check fails; the result is the same either way. A name matching neither set returns
        // false. For example, 'Billy' has the tails 'y', 'ly' and 'lly', and none of them is an
        // entry. Null and empty input also return false.
        return isMale(potentialPrename) || isFemale(potentialPrename);
    }

    /**
     * Reports whether the trimmed, lowercased name ends with any female entry. Only the tail of
     * the whole string is examined, so a string holding several words is judged by its last word.
     * For example, 'Anna Peter' ends with 'eter' and is not female, while 'Peter Anna' is.
     */
    public static boolean isFemale(String name) {
        // Null and the empty string return false before any trimming. The emptiness test runs on
        // the untrimmed value, so a string of spaces passes it and is handled after the trim
        // instead.
        if (name == null || name.isEmpty()) {
            return false;
        }

        // Trimming removes surrounding whitespace, so a value like 'Anna ' is compared on its
        // final letter rather than on the trailing space, which no entry contains.
        name = name.trim();

        // Only the female set is consulted here, so a name can be reported female even if it also
        // ends with a male tail.
        return endsWith(name, femaleNameEndings);
    }

    /**
     * Mirror of isFemale, checked against the male set, with the same null, empty and whitespace
     * handling. Because this set includes punctuation, 'Anna.' is reported male, since '.' is a
     * tail of it, even though 'anna' on its own is female.
     */
    public static boolean isMale(String name) {
        // The guard matches the one in isFemale, so both methods agree on null or empty input and
        // hasPrenameSuffix returns false for it.
        if (name == null || name.isEmpty()) {
            return false;
        }

        // The trim must happen before the suffix check. Otherwise a trailing space or newline
        // would hide every entry, since none ends in whitespace.
        name = name.trim();

        // The trimmed value is lowercased again inside endsWith, so the caller's casing never
        // affects the outcome.
        return endsWith(name, maleNameEndings);
    }
}
