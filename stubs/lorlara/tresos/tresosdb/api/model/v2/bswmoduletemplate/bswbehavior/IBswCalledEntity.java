/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

/** AUTOSAR BswCalledEntity (ARXML element BSW-CALLED-ENTITY). */
public interface IBswCalledEntity extends IBswModuleEntity {
}
